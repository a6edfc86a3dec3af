/*
 * Asks update servers for the newest published version and keeps the answer both in memory and in
 * the private file verInfo.cfg. checkServers takes the JSON array from the first server whose
 * /version reply parses, appends a lastCheck timestamp object and caches the array, so VersionInfo
 * reads element 0 as version data and element 1 as the check time. The other methods reload that
 * cache, copy its version code and name into fields, and answer whether it is stale or newer than
 * SysUtil.getVersionCode for the context.
 */
package com.solvefen;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.text.TextUtils;

import com.common.util.Logger;
import com.common.util.SysUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateChecker{
    private int versionCode = -1;
    private String  verName ;
    Context context;
    private VersionInfo versionInfo;

    public UpdateChecker(Context c) {
        context = c;
    }

    /**
     * Overwrites the cache file using the platform default charset; returns false on any I/O
     * failure, a result checkServers ignores.
     */
    private boolean cacheVersionInfo(String info) {
        boolean r = true;

        try {
            FileOutputStream outStream = context.openFileOutput(
                    "verInfo.cfg",
                    Context.MODE_PRIVATE);
            outStream.write(info.getBytes());
            outStream.close();
        } catch (FileNotFoundException e) {
            r = false;            
        } catch (IOException e) {
            r = false;
        }

        return r;
    }
    
    private String readCachedVersion() {
        String info = null;
        
        try {
            FileInputStream inputStream = context.openFileInput(
                    "verInfo.cfg");
            if (inputStream != null) {
                // Reads the whole file in one call sized by available(), decoding with the same
                // default charset used to write it.
                byte[] input = new byte[inputStream.available()];
                inputStream.read(input);
                inputStream.close();
                
                info = new String(input);
            }
        } catch (FileNotFoundException e) {
            info = null;
        } catch (IOException e) {
            info = null;
        } 
        
        return info;
    }

    /**
     * Returns 0 after the first server whose reply parses; otherwise the code left by the last
     * failure that set one: 20 malformed URL, 17 unknown host or the initial value, 19 bad JSON.
     * HTTP errors, empty bodies and other I/O errors leave the code unchanged.
     */
    public int checkServers(String servers) {
        int r = 17;
        // Used when servers is null or empty; a system property can replace this default, which is
        // ';'-separated like the argument.
        String defaultServers = System.getProperty("update.servers", "http://api.updates.example");

        if (TextUtils.isEmpty(servers)) {
            servers = defaultServers;
        }
        
        String[] s = servers.split(";");
        for (String server: s) {
            try {
                String url = server + "/version";
                Request req = new Request.Builder()
                        .url(url)
                        .addHeader("Connection", "close")
                        .build();

                OkHttpClient ohclient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS).build();

                Response rsp = ohclient.newCall(req).execute();

                boolean ok = rsp.isSuccessful();
                if (!ok) {
                    Logger.errorMessage(rsp.code()+"");
                    rsp.close();
                    continue;
                } else if (rsp.body().contentLength() <= 0) {
                    rsp.close();
                    continue;
                } else {
                    String res = rsp.body().string();
                    Logger.infoTagged("UPDATE", "version: %s", res);

                    // Drops the first two characters when the body opens with a carriage return,
                    // or the first three when its second character is one, before JSON parsing.
                    if (res.charAt(0) == '\r') {
                        res = res.substring(2);
                    } else if (res.charAt(1) == '\r') {
                        res = res.substring(3);
                    }

                    JSONArray ary = new JSONArray(res);
                    
                    if (ary.length() <= 0){
                        continue;
                    }

                    // Read version info
                    JSONObject obj = ary.getJSONObject(0);
                    // verCode and verName are required; a missing one throws JSONException,
                    // records 19 and moves on to the next server.
                    versionCode = obj.getInt("verCode");
                    verName = obj.getString("verName");
                    
                    // Add check timestamp info
                    JSONObject lastCheck = new JSONObject();
                    lastCheck.put("lastCheck", System.currentTimeMillis());
                    ary.put(lastCheck);
                    
                    // Built after the timestamp is appended, so its lastCheck is the current time.
                    versionInfo = new VersionInfo(context, ary);
                    
                    cacheVersionInfo(ary.toString());
                    r = 0;
                    break;
                }
            } catch (MalformedURLException e) {
                r = 20;
            } catch (UnknownHostException e){
                r = 17;
            } catch (UnsupportedEncodingException e) {
                // keeps the previous result
            } catch (IOException e) {
                // keeps the previous result
            } catch(JSONException e) {
                r = 19;
            }

        }

        return r;
    }
    
    /**
     * With fromCache false, or nothing in memory, reloads from the file and returns null when no
     * readable cache exists.
     */
    public VersionInfo getVersionInfo(final boolean fromCache) {
        if (fromCache && versionInfo != null) {
            return versionInfo;
        }
        
        versionInfo = loadCachedInfo();
        return versionInfo;
    }

    /**
     * hasNewVersion() Check if there is new APK. 
     * call checkServers() before call this method.
     * @return true if there is new version.
     */
    public boolean hasNewVersion() {
        // isCacheExpiredDaily is called only for its side effect of copying the cached version
        // code into versionCode.
        if (versionCode <= 0) {
            isCacheExpiredDaily();
        }
        
        if (versionCode <= 0) {
            // no version is found after check
        }

        // E.g. a cached code of 42 against 41 gives true; with nothing cached versionCode stays
        // -1.
        return versionCode > SysUtil.getVersionCode(context);
    }

    public boolean isUrgent() {
        versionInfo = loadCachedInfo();
        return versionInfo==null? false : versionInfo.isUrgent();
    }

    /**
     * If it's required to check the servers again after 24 hours.
     * @return true if there is no cached version info or it is older than 24 hours.
     */
    public boolean isCacheExpiredDaily(){
        boolean needUpdate = true;

        //Get last check if there is a cached version file.
        versionInfo = loadCachedInfo();

        if (versionInfo != null) {
            this.versionCode = versionInfo.getVersionCode();
            this.verName = versionInfo.getVersionName();
            // 24*60*60*1000 is 86,400,000 ms; a cache without a lastCheck element reads 0 here and
            // so always counts as expired.
            needUpdate = (System.currentTimeMillis() - versionInfo.getLastCheck()) >= 24*60*60*1000;
        }

        return needUpdate;
    }

    /*
     * If it's required to check the servers again after 60 seconds.
     */
    public boolean isCacheExpired() {
        boolean needUpdate = true;

        //Get last check if there is a cached version file.
        versionInfo = loadCachedInfo();
        if (versionInfo != null) {
            versionCode = versionInfo.getVersionCode();
            verName = versionInfo.getVersionName();
            // Same check as isCacheExpiredDaily with a 60,000 ms window: a check 30 seconds old is
            // still fresh.
            needUpdate = System.currentTimeMillis() - versionInfo.getLastCheck() >= 60000;
        }

        return needUpdate;
    }
    
    public int checkDefaultServers() {
        return checkServers(null);
    }

    
    protected VersionInfo loadCachedInfo() {
        VersionInfo vi = null;
        String      info = readCachedVersion();
        
        // Missing, empty or unparsable cache text yields null; a parsable array can still give a
        // partly filled VersionInfo, since its parser logs and swallows errors.
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONArray ary = new JSONArray(info);
                vi = new VersionInfo(context, ary);
            } catch (JSONException e) {
                e.printStackTrace();
            }            
        }
        
        return vi;
    }
    

}
