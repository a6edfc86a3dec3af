package com.solrifen.dao;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.solrifen.model.Model;

import org.greenrobot.greendao.DaoException;

import java.util.Date;

/**
 * Entity mapped to table "CONTACT".
 */
public class Contact extends Model {

    private Long id;
    @Expose
    private String uid;
    @Expose
    private String ctid;
    @Expose
    private String uname;
    @Expose
    private String ctlb;
    @Expose
    private int ctype;
    @Expose
    private int status;
    @Expose
    private Date ltdt;

    /** Used for active entity operations. */
    private transient ContactDao myDao;

    public Contact() {
    }

    public Contact(Long id, String uid, String ctid, String uname, String ctlb, int ctype, int status, Date ltdt) {
        this.id = id;
        this.uid = uid;
        this.ctid = ctid;
        this.uname = uname;
        this.ctlb = ctlb;
        this.ctype = ctype;
        this.status = status;
        this.ltdt = ltdt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Set through ContactDao.attachEntity; until that runs, delete() and update() throw.
        myDao = daoSession != null ? daoSession.getContactDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCtid() {
        return ctid;
    }

    public void setCtid(String ctid) {
        this.ctid = ctid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getCtlb() {
        return ctlb;
    }

    public void setCtlb(String ctlb) {
        this.ctlb = ctlb;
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

    public Date getLtdt() {
        return ltdt;
    }

    public void setLtdt(Date ltdt) {
        this.ltdt = ltdt;
    }

    /** Convenient call for {@link ContactDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Raised for instances built with a constructor and never attached to a session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link ContactDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    // KEEP METHODS - put your custom methods here
    public String getContactId() {
        return ctid;
    }

    /** The label given to the contact, else the contact's own name; empty when neither is set. */
    public String getRealDisplayName() {
        return !TextUtils.isEmpty(ctlb) ? ctlb : uname;
    }

    public String getDisplayName() {
        // Falls back one step further, to ctid: with ctlb "" and uname null, the result is ctid.
        // TextUtils.isEmpty treats null and "" alike.
        String name = getRealDisplayName();
        return TextUtils.isEmpty(name) ? ctid : name;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is ctid alone. Id, names and status are ignored, so a stored copy and an
        // unsaved copy of one contact are equal. A contact whose ctid is null is never equal to
        // any object.
        return o instanceof Contact && ctid != null && ctid.equals(((Contact) o).ctid);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: equal contacts share a ctid and so share a hash.
        return ctid == null ? 0 : ctid.hashCode();
    }
    // KEEP METHODS END

}
