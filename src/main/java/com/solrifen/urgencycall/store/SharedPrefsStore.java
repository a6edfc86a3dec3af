/*
 * Base helper for the preference-backed stores. Subclasses must assign prefs in their constructors
 * before any other call. Each put goes either into an open batch editor or through a one-off
 * editor that commits at once. beginBatch opens a batch, and commitBatch writes it synchronously
 * and closes it.
 */
package com.solrifen.urgencycall.store;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore {
    protected Context context;
    protected SharedPreferences prefs;
    /**
     * Non-null only between beginBatch and commitBatch; while it is set, puts wait for
     * commitBatch.
     */
    protected SharedPreferences.Editor editor;

    public SharedPrefsStore(Context context) {
        this.context = context;
    }

    public static class AuthCredentials {
        public String userName;
        public String password;

        public AuthCredentials() {
        }

        public AuthCredentials(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }
    }

    /**
     * Replaces any open editor without committing it, so edits already queued there are dropped.
     */
    public void beginBatch() {
        editor = prefs.edit();
    }

    public void putLong(String key, long value) {
        if (editor == null) {
            // This local editor shadows the field, so an immediate write never touches batch
            // state.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        } else {
            editor.putLong(key, value);
        }
    }

    public void putString(String key, String value) {
        if (editor == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        } else {
            editor.putString(key, value);
        }
    }

    public void putBoolean(String key, boolean value) {
        if (editor == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } else {
            editor.putBoolean(key, value);
        }
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void commitBatch() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}
