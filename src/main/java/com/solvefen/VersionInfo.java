/*
 * Parses the version record kept by the update check: element 0 of the JSON array holds the
 * version data, element 1 the time of the last check, and getters expose both.
 */
package com.solvefen;

import android.content.Context;
import android.text.TextUtils;

import com.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionInfo {
    private String downloadPath;
    private String versionName;
    private int versionCode;
    private String versionDesc;
    private List<String> serverList;
    private long lastCheck;
    private int  stateUrgent;
    private String appName;
    private String fileVerify;
    private long fileLength;
    Context context;

    public VersionInfo(Context context, JSONArray jsonArray) {
        this.context = context;
        parseJson(jsonArray);
    }

    /**
     * A missing required key throws, and the exception is logged, so fields read after it,
     * including the server list and lastCheck, keep their defaults (null or 0).
     */
    private void parseJson(JSONArray jsonArray) {
        try {
            if (jsonArray.length() > 0) {
                JSONObject jo = jsonArray.getJSONObject(0);
                // appName, downloadPath, verName, verCode and serverList are required; verDesc,
                // stateUrgent, fileLength and fileVerify are optional.
                appName = jo.getString("appName");
                downloadPath = jo.getString("downloadPath");
                versionName  = jo.getString("verName");
                versionCode = jo.getInt("verCode");

                if (jo.has("verDesc")) {
                    versionDesc = jo.getString("verDesc");
                }

                if (jo.has("stateUrgent")) {
                    stateUrgent = jo.getInt("stateUrgent");
                }

                if (jo.has("fileLength")) {
                    fileLength = jo.getLong("fileLength");
                }

                if (jo.has("fileVerify")) {
                    fileVerify = jo.getString("fileVerify");
                }

                // E.g. "a.example; b.example" gives two trimmed entries; an empty string leaves
                // the list null.
                String serverString = jo.getString("serverList");
                if (!TextUtils.isEmpty(serverString)) {
                    serverList = new ArrayList<String>();
                    String[] serverArray = serverString.split(";");
                    for (int i =0; i<serverArray.length; i++) {
                        serverList.add(serverArray[i].trim());
                    }
                }
            }

            // parse x-field;
            if (jsonArray.length() > 1) {
                JSONObject joX = jsonArray.getJSONObject(1);
                // Present only after UpdateChecker.checkServers has appended it; otherwise
                // lastCheck stays 0.
                lastCheck = joX.getLong("lastCheck");
            }
        } catch (Exception e) {            
            Logger.errorException(e);
        }
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDescription() {
        return this.versionDesc;
    }

    public List<String> getServerList() {
        return serverList;
    }

    public long getLastCheck() {
        return lastCheck;
    }

    public boolean isUrgent() {
        // stateUrgent 5 or more is urgent; a record without the key reads 0 and is not.
        return stateUrgent >= 5;
    }

    public String getApkFileName() {
        // Calls trim on both names, so both must have been parsed; e.g. "App", "1.2" and 12 give
        // App_1.2_12.apk.
        return String.format("%s_%s_%d.apk", appName.trim(), versionName.trim(), versionCode);
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getFileVerify() {
        return fileVerify;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("downloadpath:"+ downloadPath + "\n");
        sb.append("versionName:" + versionName + "\n");
        sb.append("versionCode:" + versionCode + "\n");
        sb.append("stateUrgent:" + stateUrgent + "\n");
        sb.append("versionDesc:" + versionDesc + "\n");
        sb.append("lastCheck:" + lastCheck + "\n");
        // Prints the server count, 0 for a null list, and then each server on its own indented
        // line.
        sb.append("serverList:" + (serverList==null? 0: serverList.size()) + "\n");

        if (serverList != null) {
            for (int i=0;i<serverList.size();i++) {
                sb.append("    list:"+serverList.get(i)+"\n");
            }
        }

        return sb.toString();
    }
}
