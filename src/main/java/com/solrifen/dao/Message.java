/*
 * Plain data holder for one MESSAGE row, with a lazily resolved link to the Call it belongs to.
 * callid is the stored foreign key. getCall loads the matching Call through the session's CallDao
 * whenever the key has changed since the last lookup, and setCall updates the object and the key
 * together. The session arrives through __setDaoSession; without it, getCall only returns what
 * setCall stored.
 */
package com.solrifen.dao;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * Entity mapped to table "MESSAGE".
 */
public class Message {

    private Long id;
    @Expose
    private Long sid;
    @Expose
    private String msgid;
    private Long callid;
    @Expose
    private String cid;
    @Expose
    private String fid;
    @Expose
    private Integer mtype;
    @Expose
    private String durl;
    @Expose
    private String turl;
    @Expose
    private String mname;
    private String path;
    private String tpath;
    @Expose
    private Integer flag;
    @Expose
    private Date ctdt;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached Call for the key held in call__resolvedKey. It is used only while that key equals
     * callid.
     */
    private Call call;
    /**
     * Key the cached call was loaded or set for. When a session is present, a null value or a
     * different key makes getCall load again. For example, if it holds 5 and callid becomes 7, the
     * next getCall loads Call 7.
     */
    private Long call__resolvedKey;

    public Message() {
    }

    public Message(Long id, Long sid, String msgid, Long callid, String cid, String fid, Integer mtype, String durl, String turl, String mname, String path, String tpath, Integer flag, Date ctdt) {
        this.id = id;
        this.sid = sid;
        this.msgid = msgid;
        this.callid = callid;
        this.cid = cid;
        this.fid = fid;
        this.mtype = mtype;
        this.durl = durl;
        this.turl = turl;
        this.mname = mname;
        this.path = path;
        this.tpath = tpath;
        this.flag = flag;
        this.ctdt = ctdt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public Long getCallid() {
        return callid;
    }

    public void setCallid(Long callid) {
        this.callid = callid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public Integer getMtype() {
        return mtype;
    }

    public void setMtype(Integer mtype) {
        this.mtype = mtype;
    }

    public String getDurl() {
        return durl;
    }

    public void setDurl(String durl) {
        this.durl = durl;
    }

    public String getTurl() {
        return turl;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTpath() {
        return tpath;
    }

    public void setTpath(String tpath) {
        this.tpath = tpath;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public Date getCtdt() {
        return ctdt;
    }

    public void setCtdt(Date ctdt) {
        this.ctdt = ctdt;
    }

    /** To-one relationship, resolved on first access. */
    public Call getCall() {
        // Read once so the load and the recorded key use the same value.
        Long __key = this.callid;
        // A detached message keeps the call set on it, which may not be stored yet.
        if (daoSession != null && (call__resolvedKey == null || !call__resolvedKey.equals(__key))) {
            CallDao targetDao = daoSession.getCallDao();
            // The load runs before the synchronized block, so only the paired assignment of the
            // object and its key is done under the lock.
            Call callNew = targetDao.load(__key);
            synchronized (this) {
                call = callNew;
                call__resolvedKey = __key;
            }
        }
        return call;
    }

    public void setCall(Call call) {
        synchronized (this) {
            this.call = call;
            // A null call clears callid too. A Call with no id yet also leaves callid null while
            // the object itself is still kept.
            callid = call == null ? null : call.getId();
            // Recording the key as resolved stops the next getCall from replacing the object just
            // set with a database load.
            call__resolvedKey = callid;
        }
    }

}
