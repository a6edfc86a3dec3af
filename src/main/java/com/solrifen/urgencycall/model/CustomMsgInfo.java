/*
 * Describes one custom control message: its conversation type, peer, command number and a
 * parameter. The parameter is given either as a String or as a CustomParam, and each message is
 * tagged with an ID from a shared counter. getParam returns the CustomParam's text when one is
 * set, and otherwise the plain string.
 */
package com.solrifen.urgencycall.model;

import com.solrifen.model.Model;
import com.tencent.TIMElemType;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 控制协议消息
 */
public class CustomMsgInfo extends Model{

    private int convType;
    private String peer;
    private int msgType;
    private int cmd;
    private String param;
    private int customId;
    private CustomParam customParam;

    //发送者账号
    private String sender;
    /**
     * Static, so all instances draw their IDs from the same counter.
     */
    private static final AtomicInteger m_UniqueId = new AtomicInteger(256);
    public static final int generateUniqueID() {
        // The counter starts at 256, so the first ID is 257. The modulo maps a counter value of
        // Integer.MAX_VALUE to 1.
        return (m_UniqueId.getAndIncrement() % Integer.MAX_VALUE) + 1;
    }

    public CustomMsgInfo(int convType, String peer, int cmd, CustomParam param){
        // The string param becomes "", and getParam then ignores it in favour of customParam.
        this(convType, peer, cmd, "");
        this.customParam = param;
    }

    public CustomMsgInfo(int convType, String peer, int cmd, String param){
        this.msgType = TIMElemType.Custom.ordinal();
        this.convType = convType;
        this.peer = peer;
        this.cmd = cmd;
        this.param = param;
        this.customId = generateUniqueID();
    }

    public int getCmd() {
        return cmd;
    }

    public int getConvType() {
        return convType;
    }

    public int getCustomId() {
        // Any ID below 1 is replaced with a freshly generated one before it is returned.
        if(customId<1){
            customId = generateUniqueID();
        }
        return customId;
    }

    public CustomParam getCustomParam() {
        return customParam;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getParam() {
        return customParam!=null? customParam.getParam() : param;
    }

    public String getPeer() {
        return peer;
    }

    /**
     * 消息发送人
     */
    public String getSender() {
        return sender;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setConvType(int convType) {
        this.convType = convType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setParam(CustomParam param) {
        this.customParam = param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public void setSender(String sender){
        this.sender = sender;
    }
}
