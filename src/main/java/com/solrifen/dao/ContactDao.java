/*
 * Maps Contact objects to and from the CONTACT SQLite table for greenDAO. Writes bind eight
 * columns in Properties order, and reads take them back from a cursor at a given offset. Unlike
 * CallRoomDao, it keeps the session that created it. Whenever the base class attaches an entity,
 * it passes that session to the Contact, which lets Contact.update and Contact.delete work without
 * a DAO argument. Generated ids are copied into the entity after insert.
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
 * DAO for table "CONTACT".
 */
public class ContactDao extends AbstractDao<Contact, Long> {

    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor offset n in readEntity and statement parameter n + 1 in bindValues.
         * For example, Ctype is ordinal 5, read at offset + 5 and bound at index 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Ctid = new Property(2, String.class, "ctid", false, "CTID");
        public final static Property Uname = new Property(3, String.class, "uname", false, "UNAME");
        public final static Property Ctlb = new Property(4, String.class, "ctlb", false, "CTLB");
        public final static Property Ctype = new Property(5, int.class, "ctype", false, "CTYPE");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property Ltdt = new Property(7, Date.class, "ltdt", false, "LTDT");
    };

    /**
     * Kept so attachEntity can hand it to each attached Contact.
     */
    private DaoSession daoSession;


    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so creating over an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CTYPE and STATUS are NOT NULL because the entity holds them as primitive ints. LTDT
        // stores epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"CTID\" TEXT," + // 2: ctid
                "\"UNAME\" TEXT," + // 3: uname
                "\"CTLB\" TEXT," + // 4: ctlb
                "\"CTYPE\" INTEGER NOT NULL," + // 5: ctype
                "\"STATUS\" INTEGER NOT NULL," + // 6: status
                "\"LTDT\" INTEGER);"); // 7: ltdt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Contact entity) {
        // Resets every parameter to NULL first. Otherwise a field skipped below for being null
        // would keep the value bound for a previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String ctid = entity.getCtid();
        if (ctid != null) {
            stmt.bindString(3, ctid);
        }
 
        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(4, uname);
        }
 
        String ctlb = entity.getCtlb();
        if (ctlb != null) {
            stmt.bindString(5, ctlb);
        }
        // ctype and status are primitives, so they are always bound, as 0 when never set.
        stmt.bindLong(6, entity.getCtype());
        stmt.bindLong(7, entity.getStatus());
 
        Date ltdt = entity.getLtdt();
        if (ltdt != null) {
            // Stored as epoch milliseconds and rebuilt with new Date(long) in readEntity.
            stmt.bindLong(8, ltdt.getTime());
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Contact entity) {
        // Mirror of the SQLiteStatement overload for the Database abstraction. Both must bind the
        // same values at the same indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String ctid = entity.getCtid();
        if (ctid != null) {
            stmt.bindString(3, ctid);
        }
 
        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(4, uname);
        }
 
        String ctlb = entity.getCtlb();
        if (ctlb != null) {
            stmt.bindString(5, ctlb);
        }
        stmt.bindLong(6, entity.getCtype());
        stmt.bindLong(7, entity.getStatus());
 
        Date ltdt = entity.getLtdt();
        if (ltdt != null) {
            stmt.bindLong(8, ltdt.getTime());
        }
    }

    @Override
    protected final void attachEntity(Contact entity) {
        // The base class runs first, and then the session is given to the entity. A Contact that
        // is never attached keeps a null DAO, so its delete() and update() throw DaoException.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the first column, so the key is read at offset + 0. A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first. CTYPE and STATUS are read directly
        // because the schema forbids NULL there.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ctid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ctlb
            cursor.getInt(offset + 5), // ctype
            cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)) // ltdt
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Overwrites every field of the given instance. NULL columns set their field to null
        // rather than leaving the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCtid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCtlb(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCtype(cursor.getInt(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setLtdt(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Contact entity, long rowId) {
        // Copies the generated row id into the entity. For this INTEGER PRIMARY KEY column, it
        // equals the _id value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Contact entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Contact entity) {
        // A null id marks an entity that has no stored row key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
