/*
 * Wraps a command parameter as either an Integer or a JSONObject, with a ParamType tag that
 * getParam uses to render it as text. Static factories wrap a plain int or build JSON objects for
 * call, invite, location and response commands. The JSON keys are cid, crid, ctype, code, lng, lat
 * and addr.
 */
package com.solrifen.urgencycall.model;

import com.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令参数，包装对应的JSONObject，额外包装类型信息
 */
public class CustomParam {

    public static final String PARAM_CID = "cid";
    public static final String PARAM_CTYPE = "ctype";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_LNG = "lng";
    public static final String PARAM_LAT = "lat";
    public static final String PARAM_ADDR = "addr";
    public static final String PARAM_ROOMID = "crid";
    public static final String PARAM_MSG = "msg";

    public enum ParamType{
        NULL,
        INT,
        JSON
    }

    private ParamType type;
    private Object content;

    /**
     * No check ties type to content; an INT tag with JSON content renders as "0".
     */
    public CustomParam(ParamType type, Object content){
        this.type = type;
        this.content = content;
    }

    /**
     * 电话命令参数
     */
    public static CustomParam callParam(String cid){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_CID, cid);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return new CustomParam(ParamType.JSON, json);
    }

    public static CustomParam intParam(int value){
        return new CustomParam(ParamType.INT, new Integer(value));
    }

    /**
     * 邀请参数
     */
    public static CustomParam inviteParam(String cid, String rid, int type){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_CID, cid);
            json.put(PARAM_ROOMID, rid);
            json.put(PARAM_CTYPE, type);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return new CustomParam(ParamType.JSON, json);
    }

    public static CustomParam locationParam(String cid, double lng, double lat, String addr){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_CID, cid);
            // org.json rejects NaN or infinite doubles with a JSONException, so such a lng leaves
            // out lng, lat and addr. A null addr removes its key.
            json.put(PARAM_LNG, lng);
            json.put(PARAM_LAT, lat);
            json.put(PARAM_ADDR, addr);
        } catch (JSONException e) {
            Logger.error(e);
        }

        return new CustomParam(ParamType.JSON, json);
    }

    public static CustomParam responseParam(String cid, int code){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_CID, cid);
            json.put(PARAM_CODE, code);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return new CustomParam(ParamType.JSON, json);
    }

    public int getIntParam(){
        if(content!=null && content instanceof Integer){
            Integer intval = (Integer)content;
            return intval.intValue();
        }
        // Returns -1 whenever the content is not an Integer, null content included.
        return -1;
    }

    public JSONObject getJsonParam(){
        if(content!=null && content instanceof JSONObject){
            return (JSONObject)content;
        }
        return null;
    }

    public String getParam() {
        String rc = null;
        // The type tag decides the output, not the content. INT with Integer 5 gives "5", and INT
        // with non-Integer content gives "0". JSON gives the object's text or "", and NULL gives
        // null.
        switch (type){
            case INT:
                rc = content!=null && content instanceof Integer ? ""+((Integer)content).intValue() : "0";
                break;
            case JSON:
                rc = content!=null && content instanceof JSONObject ? content.toString() : "";
                break;
            default:
                break;
        }
        return rc;
    }

    public void setIntContent(Integer content){
        // Type and content change together, so getParam renders the new content under the matching
        // tag.
        this.type = ParamType.INT;
        this.content = content;
    }

    public void setJsonContent(JSONObject jobj){
        this.type = ParamType.JSON;
        this.content = jobj;
    }

}
