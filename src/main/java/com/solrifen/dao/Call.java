package com.solrifen.dao;

import com.google.gson.annotations.Expose;
import com.solrifen.model.Model;

import org.greenrobot.greendao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "CALL".
 */
public class Call extends Model {

    /**
     * id is null until the entity is inserted. The DAO then sets it to the row id.
     */
    private Long id;
    @Expose
    private String cid;
    @Expose
    private String uid;
    @Expose
    private int ctype;
    @Expose
    private int status;
    @Expose
    private String crid;
    @Expose
    private String cgid;
    /**
     * lid is the foreign key behind location. It is not exposed, so the serialized form carries
     * the location instead.
     */
    private Long lid;
    @Expose
    private int flag;
    @Expose
    private Date ctdt;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CallDao myDao;

    @Expose
    private Message location;
    /**
     * This is the lid the location was last loaded or set for. A different lid triggers a reload.
     */
    private Long location__resolvedKey;

    @Expose
    private List<Message> messages;

    public Call() {
    }

    public Call(Long id, String cid, String uid, int ctype, int status, String crid, String cgid, Long lid, int flag, Date ctdt) {
        this.id = id;
        this.cid = cid;
        this.uid = uid;
        this.ctype = ctype;
        this.status = status;
        this.crid = crid;
        this.cgid = cgid;
        this.lid = lid;
        this.flag = flag;
        this.ctdt = ctdt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, so delete and update then throw.
        myDao = daoSession != null ? daoSession.getCallDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCrid() {
        return crid;
    }

    public void setCrid(String crid) {
        this.crid = crid;
    }

    public String getCgid() {
        return cgid;
    }

    public void setCgid(String cgid) {
        this.cgid = cgid;
    }

    public Long getLid() {
        return lid;
    }

    public void setLid(Long lid) {
        this.lid = lid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public Date getCtdt() {
        return ctdt;
    }

    public void setCtdt(Date ctdt) {
        this.ctdt = ctdt;
    }

    /** To-one relationship, resolved on first access; a detached call keeps the location it was given. */
    public Message getLocation() {
        Long __key = this.lid;
        if (daoSession != null && (location__resolvedKey == null || !location__resolvedKey.equals(__key))) {
            MessageDao targetDao = daoSession.getMessageDao();
            // The load runs outside the lock. Only the assignment below is synchronized.
            Message locationNew = targetDao.load(__key);
            synchronized (this) {
                location = locationNew;
                location__resolvedKey = __key;
            }
        }
        return location;
    }

    public void setLocation(Message location) {
        synchronized (this) {
            this.location = location;
            // lid and the resolved key are kept equal, so the next getLocation does not reload the
            // given location.
            lid = location == null ? null : location.getId();
            location__resolvedKey = lid;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Message> getMessages() {
        if (messages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageDao targetDao = daoSession.getMessageDao();
            List<Message> messagesNew = targetDao._queryCall_Messages(id);
            synchronized (this) {
                // This is checked again because another thread may have set the list during the
                // query. The first list set wins.
                if (messages == null) {
                    messages = messagesNew;
                }
            }
        }
        return messages;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMessages() {
        messages = null;
    }

    /** Convenient call for {@link CallDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link CallDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
