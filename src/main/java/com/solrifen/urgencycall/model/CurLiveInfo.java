/*
 * Static, process-wide fields for the current call, read and written through paired static
 * accessors with no synchronisation. clear returns every field to its Java default, so strings
 * read null and numbers read 0 until the next call sets them again.
 */
package com.solrifen.urgencycall.model;

/**
 * State of the live call this device is in: its id, host, room and IM group, the call mode and
 * the view status. clear() resets it once the call is left.
 */
public class CurLiveInfo {
    private static String cid;
    private static String hostID;
    private static String hostName;
    private static int roomNum;
    private static String groupId;
    /**
     * When true, the call service turns off the speaker and sends 0 as the invite's mode flag
     * instead of 1.
     */
    private static boolean silentMode;
    /**
     * Holds whatever status code callers store; clear resets it to 0.
     */
    private static int curStatus;

    public static String getCid() {
        return cid;
    }

    public static void setCid(String cid) {
        CurLiveInfo.cid = cid;
    }

    public static String getHostID() {
        return hostID;
    }

    public static void setHostID(String hostID) {
        CurLiveInfo.hostID = hostID;
    }

    public static void setHostName(String hostName) {
        CurLiveInfo.hostName = hostName;
    }

    public static int getRoomNum() {
        return roomNum;
    }

    public static void setRoomNum(int roomNum) {
        CurLiveInfo.roomNum = roomNum;
    }

    public static String getGroupId() {
        return groupId;
    }

    public static void setGroupId(String groupId) {
        CurLiveInfo.groupId = groupId;
    }

    public static boolean isSilentMode() {
        return silentMode;
    }

    public static void setSilentMode(boolean silentMode) {
        CurLiveInfo.silentMode = silentMode;
    }

    public static int getCurStatus() {
        return curStatus;
    }

    public static void setCurStatus(int curStatus) {
        CurLiveInfo.curStatus = curStatus;
    }

    public static void clear() {
        cid = null;
        hostID = null;
        hostName = null;
        roomNum = 0;
        groupId = null;
        silentMode = false;
        curStatus = 0;
    }
}
