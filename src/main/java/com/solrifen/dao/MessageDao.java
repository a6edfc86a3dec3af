/*
 * Maps Message entities to and from the MESSAGE SQLite table for greenDAO: it creates and drops
 * the table, binds entity fields to statement parameters in column order, and rebuilds entities
 * from cursor columns. Column order is shared by the Properties ordinals, the CREATE TABLE text,
 * the bind indices (ordinal plus one) and the cursor offsets, so all four must change together.
 * The session passed to the second constructor is given to every attached entity and supplies the
 * CallDao that the deep loads read. Deep loads put the Call columns after the Message columns in a
 * LEFT JOIN and fill the entity's call from them, and a cached query lists one call's messages,
 * newest first.
 */
package com.solrifen.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * DAO for table "MESSAGE".
 */
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * Table name used in the statements below, where it is also written out quoted as "MESSAGE".
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset of its column and one less than its bind index; only
         * Id is marked as the primary key, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sid = new Property(1, Long.class, "sid", false, "SID");
        public final static Property Msgid = new Property(2, String.class, "msgid", false, "MSGID");
        public final static Property Callid = new Property(3, Long.class, "callid", false, "CALLID");
        public final static Property Cid = new Property(4, String.class, "cid", false, "CID");
        public final static Property Fid = new Property(5, String.class, "fid", false, "FID");
        public final static Property Mtype = new Property(6, Integer.class, "mtype", false, "MTYPE");
        public final static Property Durl = new Property(7, String.class, "durl", false, "DURL");
        public final static Property Turl = new Property(8, String.class, "turl", false, "TURL");
        public final static Property Mname = new Property(9, String.class, "mname", false, "MNAME");
        public final static Property Path = new Property(10, String.class, "path", false, "PATH");
        public final static Property Tpath = new Property(11, String.class, "tpath", false, "TPATH");
        public final static Property Flag = new Property(12, Integer.class, "flag", false, "FLAG");
        /**
         * Held as a Date in the entity but stored as INTEGER milliseconds, through getTime() on
         * write and new Date(long) on read.
         */
        public final static Property Ctdt = new Property(13, Date.class, "ctdt", false, "CTDT");
    };

    /**
     * Set only by the two-argument constructor; attachEntity, getSelectDeep and loadCurrentDeep
     * read it.
     */
    private DaoSession daoSession;

    /**
     * The deep SELECT prefix, built on the first call to getSelectDeep and reused after that.
     */
    private String selectDeep;


    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals; AUTOINCREMENT on "_id" means a
        // row inserted with a NULL id gets a fresh rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SID\" INTEGER," + // 1: sid
                "\"MSGID\" TEXT," + // 2: msgid
                "\"CALLID\" INTEGER," + // 3: callid
                "\"CID\" TEXT," + // 4: cid
                "\"FID\" TEXT," + // 5: fid
                "\"MTYPE\" INTEGER," + // 6: mtype
                "\"DURL\" TEXT," + // 7: durl
                "\"TURL\" TEXT," + // 8: turl
                "\"MNAME\" TEXT," + // 9: mname
                "\"PATH\" TEXT," + // 10: path
                "\"TPATH\" TEXT," + // 11: tpath
                "\"FLAG\" INTEGER," + // 12: flag
                "\"CTDT\" INTEGER);"); // 13: ctdt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * Clearing first matters because null fields are skipped rather than bound, so each unbound
     * slot must read as NULL and not keep a value from the previous entity; for example, a null id
     * leaves slot 1 NULL and SQLite assigns the key.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long sid = entity.getSid();
        if (sid != null) {
            stmt.bindLong(2, sid);
        }
 
        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(3, msgid);
        }
 
        Long callid = entity.getCallid();
        if (callid != null) {
            stmt.bindLong(4, callid);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(5, cid);
        }
 
        String fid = entity.getFid();
        if (fid != null) {
            stmt.bindString(6, fid);
        }
 
        Integer mtype = entity.getMtype();
        if (mtype != null) {
            stmt.bindLong(7, mtype);
        }
 
        String durl = entity.getDurl();
        if (durl != null) {
            stmt.bindString(8, durl);
        }
 
        String turl = entity.getTurl();
        if (turl != null) {
            stmt.bindString(9, turl);
        }
 
        String mname = entity.getMname();
        if (mname != null) {
            stmt.bindString(10, mname);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(11, path);
        }
 
        String tpath = entity.getTpath();
        if (tpath != null) {
            stmt.bindString(12, tpath);
        }
 
        Integer flag = entity.getFlag();
        if (flag != null) {
            stmt.bindLong(13, flag);
        }
 
        Date ctdt = entity.getCtdt();
        if (ctdt != null) {
            // Stores the date as epoch milliseconds, the same value readEntity turns back into a
            // Date.
            stmt.bindLong(14, ctdt.getTime());
        }
    }

    /**
     * Same binding as the SQLiteStatement overload, written against greenDAO's Database
     * abstraction; the two must list the same columns in the same order.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long sid = entity.getSid();
        if (sid != null) {
            stmt.bindLong(2, sid);
        }
 
        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(3, msgid);
        }
 
        Long callid = entity.getCallid();
        if (callid != null) {
            stmt.bindLong(4, callid);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(5, cid);
        }
 
        String fid = entity.getFid();
        if (fid != null) {
            stmt.bindString(6, fid);
        }
 
        Integer mtype = entity.getMtype();
        if (mtype != null) {
            stmt.bindLong(7, mtype);
        }
 
        String durl = entity.getDurl();
        if (durl != null) {
            stmt.bindString(8, durl);
        }
 
        String turl = entity.getTurl();
        if (turl != null) {
            stmt.bindString(9, turl);
        }
 
        String mname = entity.getMname();
        if (mname != null) {
            stmt.bindString(10, mname);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(11, path);
        }
 
        String tpath = entity.getTpath();
        if (tpath != null) {
            stmt.bindString(12, tpath);
        }
 
        Integer flag = entity.getFlag();
        if (flag != null) {
            stmt.bindLong(13, flag);
        }
 
        Date ctdt = entity.getCtdt();
        if (ctdt != null) {
            stmt.bindLong(14, ctdt.getTime());
        }
    }

    @Override
    protected final void attachEntity(Message entity) {
        super.attachEntity(entity);
        // Gives the entity the session so it can reach other DAOs through it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first Message column, so it sits at offset plus 0 whatever columns come
        // before it in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Offset lets the same reader parse a row whose Message columns do not start at 0;
        // arguments follow the Properties order, and each SQL NULL becomes a Java null.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msgid
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // callid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fid
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // mtype
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // durl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // turl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mname
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // path
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tpath
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // flag
            cursor.isNull(offset + 13) ? null : new Date(cursor.getLong(offset + 13)) // ctdt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the constructing
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMsgid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCallid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMtype(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDurl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTurl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMname(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTpath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFlag(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setCtdt(cursor.isNull(offset + 13) ? null : new Date(cursor.getLong(offset + 13)));
     }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // A null entity yields a null key instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(Message entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        // Writes the rowid from the insert back into the entity, so an entity inserted with a null
        // id holds, for example, 42 after the row is stored as rowid 42.
        entity.setId(rowId);
        return rowId;
    }

 /**
  * Built once by _queryCall_Messages and reused by every later call.
  */
 private Query<Message> call_MessagesQuery;
  /** Messages of the given call, newest first. */
  public List<Message> _queryCall_Messages(Long callid) {
    // The compiled query is built once under the DAO lock and then shared; each call takes its own
    // copy through forCurrentThread(), so concurrent callers never overwrite each other's bound parameter.
    synchronized (this) {
        if (call_MessagesQuery == null) {
                QueryBuilder<Message> queryBuilder = queryBuilder();
                // The null is only a placeholder for parameter 0, which each call replaces through
                // setParameter.
                queryBuilder.where(Properties.Callid.eq(null));
                // Raw ordering text uses the alias T, which greenDAO gives the main table in its
                // queries.
                queryBuilder.orderRaw("T.'CTDT' DESC");
                call_MessagesQuery = queryBuilder.build();
        }
    }
    // The per-thread copy keeps the shared compiled query free of this caller's parameter.
    Query<Message> query = call_MessagesQuery.forCurrentThread();
    query.setParameter(0, callid);
    return query.list();
  }

    /**
     * Builds "SELECT <Message columns of T>,<Call columns of T0> FROM MESSAGE T LEFT JOIN ..."
     * ending in a space, so callers can append a WHERE clause straight after it.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Call columns follow every Message column, which is where loadCurrentDeep expects
            // them.
            SqlUtils.appendColumns(builder, "T0", daoSession.getCallDao().getAllColumns());
            builder.append(" FROM MESSAGE T");
            // The join matches MESSAGE.CALLID against CALL._id; rows with no matching call still
            // appear, with every T0 column null, so loadCurrentDeep then reads a null call.
            builder.append(" LEFT JOIN CALL T0 ON T.\"CALLID\"=T0.\"_id\"");
            // Trailing space that separates the join from the clause appended by loadDeep or
            // queryDeep.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    /**
     * The Call columns begin at offset 14, the number of Message columns, so the Call is read from
     * offset 14 onward.
     */
    protected Message loadCurrentDeep(Cursor cursor, boolean lock) {
        Message entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;
        Call call = loadCurrentOther(daoSession.getCallDao(), cursor, offset);
        entity.setCall(call);

        return entity;    
    }

    public Message loadDeep(Long key) {
        // loadDeep binds one key value, so it needs a single primary-key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a placeholder on each primary-key column of T, here only
        // "_id".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument that rawQuery binds to that placeholder.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null and a second row throws; either way the finally block closes the
            // cursor.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock as true because this single read does not already hold the identity
            // scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Message objects. */
     public List<Message> loadAllDeepFromCursor(Cursor cursor) {
         // The cursor count sizes the list and the identity scope reservation; an empty cursor
         // returns an empty list without taking the lock.
         int count = cursor.getCount();
         List<Message> list = new ArrayList<Message>(count);
         
         if (cursor.moveToFirst()) {
            // Locks the identity scope once for the whole batch, which is why each row is loaded
            // with lock set to false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                    // Unlocks even when reading a row throws, so the scope is never left locked.
                    if (identityScope != null) {
                        identityScope.unlock();
                    }
            }
        }
        return list;
    }
    
    /**
     * Reads every row, then closes the cursor even if reading throws.
     */
    protected List<Message> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

     /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Message> queryDeep(String where, String... selectionArg) {
        // The where text is appended directly after the deep prefix, so it must carry its own
        // "WHERE" keyword and use the T and T0 aliases; selectionArg fills its placeholders in
        // order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
    
 

}
