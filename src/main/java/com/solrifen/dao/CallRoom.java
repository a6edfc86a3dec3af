/*
 * Plain data holder for one CALL_ROOM row, read and written column by column by CallRoomDao
 * through the getters, setters and the six-argument constructor. Gson writes only the @Expose
 * fields when it is set to require that annotation, so id is left out.
 */
package com.solrifen.dao;

import com.google.gson.annotations.Expose;
import com.solrifen.model.Model;

import java.util.Date;

/**
 * Entity mapped to table "CALL_ROOM".
 */
public class CallRoom extends Model {

    /**
     * Row key. It stays null until CallRoomDao.updateKeyAfterInsert writes the new row id, and
     * CallRoomDao.hasKey treats null as having no stored key.
     */
    private Long id;
    @Expose
    private long crid;
    @Expose
    private String cid;
    @Expose
    private String uid;
    @Expose
    private String cgid;
    @Expose
    private Date ctdt;

    public CallRoom() {
    }

    public CallRoom(Long id, long crid, String cid, String uid, String cgid, Date ctdt) {
        this.id = id;
        this.crid = crid;
        this.cid = cid;
        this.uid = uid;
        this.cgid = cgid;
        this.ctdt = ctdt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCrid() {
        return crid;
    }

    public void setCrid(long crid) {
        this.crid = crid;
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

    public String getCgid() {
        return cgid;
    }

    public void setCgid(String cgid) {
        this.cgid = cgid;
    }

    public Date getCtdt() {
        return ctdt;
    }

    public void setCtdt(Date ctdt) {
        this.ctdt = ctdt;
    }

}
