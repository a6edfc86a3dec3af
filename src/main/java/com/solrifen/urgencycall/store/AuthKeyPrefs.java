/*
 * Wraps the private "auth_info_key_prefs" file holding the stored auth key and uin, and reports
 * whether both exist.
 */
package com.solrifen.urgencycall.store;

import android.content.Context;

final class AuthKeyPrefs extends SharedPrefsStore {

    AuthKeyPrefs(Context context) {
        super(context);
        prefs = context.getSharedPreferences("auth_info_key_prefs", Context.MODE_PRIVATE);
    }

    boolean hasAuthCredentials() {
        return prefs.contains("_auth_key") && prefs.contains("_auth_uin");
    }
}
