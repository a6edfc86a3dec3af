/*
 * Maps Call entities to rows of the CALL table for greenDAO: it creates and drops the table, binds
 * an entity's fields to statement parameters and reads cursor rows back into new or existing
 * entities. Columns keep one order throughout, so a Property's ordinal is its cursor offset and
 * one less than its bind index. Long ids are the key and are filled in after insert, and attached
 * entities get the session for their relations.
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
 * DAO for table "CALL".
 */
public class CallDao extends AbstractDao<Call, Long> {

    public static final String TABLENAME = "CALL";

    /**
     * Properties of entity Call.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, column _id; a new column needs matching changes in
         * createTable, both bindValues and both readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cid = new Property(1, String.class, "cid", false, "CID");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Ctype = new Property(3, int.class, "ctype", false, "CTYPE");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property Crid = new Property(5, String.class, "crid", false, "CRID");
        public final static Property Cgid = new Property(6, String.class, "cgid", false, "CGID");
        public final static Property Lid = new Property(7, Long.class, "lid", false, "LID");
        public final static Property Flag = new Property(8, int.class, "flag", false, "FLAG");
        public final static Property Ctdt = new Property(9, Date.class, "ctdt", false, "CTDT");
    };

    /**
     * Handed to every entity this DAO attaches.
     */
    private DaoSession daoSession;


    public CallDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left untouched instead of the statement
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive int fields get NOT NULL columns; nullable fields and the Date, stored as epoch
        // milliseconds, allow NULL; _id auto-increments.
        db.execSQL("CREATE TABLE " + constraint + "\"CALL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CID\" TEXT," + // 1: cid
                "\"UID\" TEXT," + // 2: uid
                "\"CTYPE\" INTEGER NOT NULL," + // 3: ctype
                "\"STATUS\" INTEGER NOT NULL," + // 4: status
                "\"CRID\" TEXT," + // 5: crid
                "\"CGID\" TEXT," + // 6: cgid
                "\"LID\" INTEGER," + // 7: lid
                "\"FLAG\" INTEGER NOT NULL," + // 8: flag
                "\"CTDT\" INTEGER);"); // 9: ctdt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Call entity) {
        // Clearing first means a null field binds NULL instead of the value left from the previous
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key NULL, so SQLite assigns the next id on insert.
            stmt.bindLong(1, id);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(2, cid);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
        // ctype and status are primitives and always bound, so a never-set value is stored as 0.
        stmt.bindLong(4, entity.getCtype());
        stmt.bindLong(5, entity.getStatus());
 
        String crid = entity.getCrid();
        if (crid != null) {
            stmt.bindString(6, crid);
        }
 
        String cgid = entity.getCgid();
        if (cgid != null) {
            stmt.bindString(7, cgid);
        }
 
        Long lid = entity.getLid();
        if (lid != null) {
            stmt.bindLong(8, lid);
        }
        stmt.bindLong(9, entity.getFlag());
 
        Date ctdt = entity.getCtdt();
        if (ctdt != null) {
            // Stored as milliseconds since the epoch; readEntity turns them back into a Date.
            stmt.bindLong(10, ctdt.getTime());
        }
    }

    /**
     * Same binding through greenDAO's Database wrapper; both overloads must keep identical
     * indexes.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Call entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(2, cid);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
        stmt.bindLong(4, entity.getCtype());
        stmt.bindLong(5, entity.getStatus());
 
        String crid = entity.getCrid();
        if (crid != null) {
            stmt.bindString(6, crid);
        }
 
        String cgid = entity.getCgid();
        if (cgid != null) {
            stmt.bindString(7, cgid);
        }
 
        Long lid = entity.getLid();
        if (lid != null) {
            stmt.bindLong(8, lid);
        }
        stmt.bindLong(9, entity.getFlag());
 
        Date ctdt = entity.getCtdt();
        if (ctdt != null) {
            stmt.bindLong(10, ctdt.getTime());
        }
    }

    @Override
    protected final void attachEntity(Call entity) {
        super.attachEntity(entity);
        // Gives the entity the session so its location and messages can be resolved and its delete
        // and update calls work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor, so other columns may come
        // before them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Call readEntity(Cursor cursor, int offset) {
        // NOT NULL int columns are read directly; each nullable column is checked with isNull so a
        // NULL becomes null, not 0.
        Call entity = new Call( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
            cursor.getInt(offset + 3), // ctype
            cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // crid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // cgid
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // lid
            cursor.getInt(offset + 8), // flag
            cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)) // ctdt
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Call entity, int offset) {
        // Refreshes an existing entity in place with the same column mapping as the constructor
        // variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCtype(cursor.getInt(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setCrid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCgid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLid(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setFlag(cursor.getInt(offset + 8));
        entity.setCtdt(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Call entity, long rowId) {
        // Writes the SQLite row id back into the entity, which from then on has a key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Call entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Call entity) {
        // Expects a non-null entity; a null id means no key yet, as before insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base DAO update existing entities in place.
        return true;
    }
    
}
