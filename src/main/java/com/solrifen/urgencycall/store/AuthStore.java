/*
 * Keeps login state across two preference files. login() writes the encoded "user;password" key
 * and a derived uin into AuthKeyPrefs, then records the same uin with the login flag in the
 * default preferences. loadAuthCredentials returns credentials only when those two uin copies
 * agree, and isLoggedIn needs both the flag and the stored key entries. User profiles are stored
 * separately as JSON files in app-private storage, one per user id.
 */
package com.solrifen.urgencycall.store;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.common.util.SysUtil;
import com.solrifen.urgencycall.crypto.DigestUtils;
import com.solrifen.urgencycall.model.UserInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * 认证信息存储
 */
public final class AuthStore extends SharedPrefsStore {
    /**
     * Separate file for _auth_key and _auth_uin; the inherited prefs field points at the default
     * shared preferences.
     */
    private AuthKeyPrefs authKeyPrefs;

    public AuthStore(Context context) {
        super(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        authKeyPrefs = new AuthKeyPrefs(context);
    }

    /**
     * 加载当前保存的登录信息，返回用户名密码
     */
    public boolean loadAuthCredentials(AuthCredentials credentials) {
        boolean ret = false;
        // A uin of 0 counts as absent on either side, so nothing is returned before the first
        // login or when the key file holds a different uin than last_login_uin.
        long saved = prefs.getLong("last_login_uin", 0);
        long current = authKeyPrefs.getLong("_auth_uin", 0);
        if (saved != 0 && current != 0 && saved == current) {
            String authKey = authKeyPrefs.prefs.getString("_auth_key", "");
            if (!TextUtils.isEmpty(authKey)) {
                // The bytes become text in the platform default charset, the same one login uses
                // with getBytes().
                byte[] authKeyBytes = SysUtil.decode(authKey);
                String decoded = new String(authKeyBytes);
                // The password is everything after the first ';', as login stored it.
                String[] fields = decoded.split(";", 2);
                // Example: "alice ;pa;ss" gives userName "alice" and password "pa;ss". Text with
                // no ';' leaves credentials untouched and returns false.
                if (null != fields && fields.length == 2) {
                    credentials.userName = fields[0].trim();
                    credentials.password = fields[1];
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * 加载用户信息，根据userId
     */
    public UserInfo loadUserInfo(String userId) {
        UserInfo info = null;
        if (!TextUtils.isEmpty(userId)) {
            FileInputStream fi;
            try {
                // The id must match info.getUid() used in saveUserInfo. A missing file or read
                // error leaves the result null. available() serves as the full file length for
                // this single read.
                fi = this.context.openFileInput("userinfo_" + userId + ".cfg");
                byte[] data = new byte[fi.available()];
                fi.read(data, 0, data.length);
                fi.close();
                String jsTxt = new String(data);
                info = UserInfo.fromJson(jsTxt);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }

        return info;
    }

    /**
     * 保存用户信息到文件
     */
    public boolean saveUserInfo(UserInfo info) {
        boolean ret = false;
        if (null != info) {
            FileOutputStream fo;
            try {
                // Overwrites any earlier file for the same uid; the method returns false only when
                // info is null or an IO error occurs.
                fo = this.context.openFileOutput("userinfo_" + info.getUid() + ".cfg", Context.MODE_PRIVATE);
                String jsTxt = info.toJson();
                byte[] data = jsTxt.getBytes();
                fo.write(data, 0, data.length);
                fo.flush();
                fo.close();
                ret = true;
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }

        return ret;
    }
    public boolean login(String userName, String password) {
        // Stored as "userName;password", which loadAuthCredentials splits at the first ';'.
        final String auth = userName + ";" + password;
        byte[] authBytes = auth.getBytes();
        final String authKey = SysUtil.encode(authBytes);
        // The key-file batch commits before last_login_uin is written; loadAuthCredentials
        // succeeds only once both hold the same uin.
        authKeyPrefs.beginBatch();
        authKeyPrefs.putString("_auth_key", authKey);

        // UIN由用户名计算，计算失败时随机生成
        long uin;
        // fold8 over the name bytes makes the uin stable per user name. If fold8 yields null, a
        // random uin is drawn, which differs on every login.
        byte[] uinBytes = DigestUtils.fold8(userName.getBytes());
        if (null != uinBytes) {
            uin = SysUtil.toLong(uinBytes);
        } else {
            SecureRandom rand = new SecureRandom();
            uin = rand.nextLong();
        }
        authKeyPrefs.putLong("_auth_uin", uin);
        // Seconds since the epoch, not milliseconds.
        authKeyPrefs.putLong("key_auth_update_version", System.currentTimeMillis() / 1000);
        authKeyPrefs.commitBatch();

        beginBatch();
        putBoolean("isLogin", true);
        putString("login_user_name", userName);
        putLong("last_login_uin", uin);
        commitBatch();

        return true;
    }

    /**
     * Only changes the flag; stored credentials remain, so loadAuthCredentials can still return
     * them.
     */
    public void setLogin(boolean value) {
        putBoolean("isLogin", value);
    }
    public boolean isLoggedIn() {
        // Non-short-circuit & evaluates both sides but gives the same result as &&: true only when
        // the flag is set and both auth entries exist.
        return prefs.getBoolean("isLogin", false) & authKeyPrefs.hasAuthCredentials();
    }
}
