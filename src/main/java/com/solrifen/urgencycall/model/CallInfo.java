/*
 * Holds one Call together with its ID status and message status. It also keeps a location
 * (latitude, longitude, address), a location-uploaded flag, an optional user name and a
 * per-contact status map. The map is created lazily and keyed by name; getContactNames and
 * getStatusTexts turn it into parallel arrays.
 */
package com.solrifen.urgencycall.model;

import android.text.TextUtils;

import com.solrifen.dao.Call;
import com.solrifen.model.Model;

import java.util.HashMap;

public class CallInfo extends Model {

    private Call call;
    private int id_status;

    private String address;
    private double lati;
    private double longi;
    private int msg_status;
    /**
     * Stays null until the first setContactStatus call.
     */
    private HashMap<String, Integer> contactStatusMap;
    private boolean loc_uploaded;
    private String userName;

    public CallInfo() {

    }

    public CallInfo(Call call, int idStatus){
        this.call = call;
        this.id_status = idStatus;
    }

    public String getAddress() {
        return address;
    }

    public Call getCall() {
        return call;
    }

    public HashMap<String,Integer> getContactStatus() {
        // Returns the live map, not a copy, so changes made through it show up in getContactNames
        // and getStatusTexts.
        return contactStatusMap;
    }

    /**
     * Keys come out in HashMap order; getStatusTexts walks the values of the same unchanged map, so the
     * two arrays match index for index. Both return null until a contact status has been set.
     */
    public String[] getContactNames() {
        if(contactStatusMap!=null){
            return contactStatusMap.keySet().toArray(new String[0]);
        }
        return null;
    }

    public int getIdStatus() {
        return id_status;
    }

    public double getLati() {
        return lati;
    }

    public double getLongi() {
        return longi;
    }

    public int getMsgStatus() {
        return msg_status;
    }

    public String[] getStatusTexts() {
        if(contactStatusMap!=null){
            String[] rc = new String[contactStatusMap.size()];
            int i = 0;
            for(Integer status : contactStatusMap.values()){
                // Each Integer becomes its decimal text; for example, 2 becomes "2".
                rc[i++] = String.valueOf(status);
            }
            return rc;
        }
        return null;
    }

    public String getUserName() {
        // Falls back to the call's uid when the name is null or empty, so in that case call has to
        // be set.
        return TextUtils.isEmpty(userName)? call.getUid() : userName;
    }

    public boolean isLocationUploaded() {
        return loc_uploaded;
    }

    public void locationUploaded() {
        // The flag is only ever set to true here; nothing in this class clears it.
        loc_uploaded = true;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public void setContactStatus(String name, int status) {
        if(contactStatusMap==null){
            contactStatusMap = new HashMap<String,Integer>();
        }
        // A repeated name overwrites its earlier status, so the map holds one entry per contact
        // name.
        contactStatusMap.put(name, status);
    }

    public void setIdStatus(int id_status) {
        this.id_status = id_status;
    }

    public void setLati(double lati) {
        this.lati = lati;
    }

    public void setLongi(double longi) {
        this.longi = longi;
    }

    public void setMsgStatus(int msg_status) {
        this.msg_status = msg_status;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
