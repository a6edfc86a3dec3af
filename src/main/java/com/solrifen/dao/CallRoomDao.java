/*
 * Maps CallRoom objects to and from the CALL_ROOM SQLite table for the greenDAO base class. Writes
 * go through bindValues, which fills statement parameters 1 to 6 in column order. Reads go through
 * readEntity, which takes the same six columns from a cursor starting at a given offset. Both
 * orders must match Properties and createTable. After an insert, updateKeyAfterInsert copies the
 * row id back into the entity so later updates and deletes can find it by key.
 */
package com.solrifen.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "CALL_ROOM".
 */
public class CallRoomDao extends AbstractDao<CallRoom, Long> {

    public static final String TABLENAME = "CALL_ROOM";

    /**
     * Properties of entity CallRoom.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are the cursor offsets used by readEntity. Each ordinal plus one is the
         * parameter index used by bindValues. Id is the primary key on the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Crid = new Property(1, long.class, "crid", false, "CRID");
        public final static Property Cid = new Property(2, String.class, "cid", false, "CID");
        public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
        public final static Property Cgid = new Property(4, String.class, "cgid", false, "CGID");
        public final static Property Ctdt = new Property(5, Date.class, "ctdt", false, "CTDT");
    };


    public CallRoomDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS, so running it
        // over an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A null id on insert lets SQLite assign _id. CTDT holds the date as milliseconds since
        // the epoch.
        db.execSQL("CREATE TABLE " + constraint + "\"CALL_ROOM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CRID\" INTEGER NOT NULL," + // 1: crid
                "\"CID\" TEXT," + // 2: cid
                "\"UID\" TEXT," + // 3: uid
                "\"CGID\" TEXT," + // 4: cgid
                "\"CTDT\" INTEGER);"); // 5: ctdt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALL_ROOM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CallRoom entity) {
        // The statement is reused between entities, and a null field below is simply not bound.
        // Clearing first makes such a field NULL; without it, the value bound for the previous
        // entity would stay.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // crid is primitive, so it is always bound, as 0 when it was never set.
        stmt.bindLong(2, entity.getCrid());
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(3, cid);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }
 
        String cgid = entity.getCgid();
        if (cgid != null) {
            stmt.bindString(5, cgid);
        }
 
        Date ctdt = entity.getCtdt();
        if (ctdt != null) {
            // Stored as epoch milliseconds; readEntity rebuilds it with new Date(long). For
            // example, 1000 comes back as one second after the epoch.
            stmt.bindLong(6, ctdt.getTime());
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CallRoom entity) {
        // Same binding as the SQLiteStatement overload, for greenDAO's Database abstraction. The
        // two must bind the same indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCrid());
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(3, cid);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }
 
        String cgid = entity.getCgid();
        if (cgid != null) {
            stmt.bindString(5, cgid);
        }
 
        Date ctdt = entity.getCtdt();
        if (ctdt != null) {
            stmt.bindLong(6, ctdt.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, so it is read at offset + 0. A NULL _id gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CallRoom readEntity(Cursor cursor, int offset) {
        // Column order follows Properties: with offset 0, column 1 is CRID and column 5 is CTDT.
        // CRID is read without a null check because the schema declares it NOT NULL.
        CallRoom entity = new CallRoom( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // crid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cgid
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)) // ctdt
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CallRoom entity, int offset) {
        // Refills an existing instance in place. Every field is overwritten, and NULL columns set
        // their field back to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCrid(cursor.getLong(offset + 1));
        entity.setCid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCgid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCtdt(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CallRoom entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's row id is the _id value itself, so it can be
        // stored as the key directly.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CallRoom entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CallRoom entity) {
        // A null id marks an entity that has no stored row key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the greenDAO base class that rows of this table may be updated.
        return true;
    }
    
}
