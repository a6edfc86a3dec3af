/*
 * Per-user sync bookkeeping in a private preferences file. It holds timestamps for contact and
 * call syncing, flags for local offline data and the server's last page, and a group-check flag
 * with its last check time. Setters write at once unless the caller has opened a batch through
 * SharedPrefsStore. Getters default to 0 or false when nothing is stored.
 */
package com.solrifen.urgencycall.store;

import android.content.Context;
import android.text.TextUtils;

public class CallSyncPrefs extends SharedPrefsStore {
    private static final String PREF_NAME_SUFFIX = "_info";
    private static final String KEY_CONTACT_SYNC_TIMESTAMP = "contact_sync_timestamp";
    private static final String KEY_SYNC_FORWARD_TIMESTAMP = "call_sync_forward_timestamp";
    private static final String KEY_SYNC_BACKWARD_TIMESTAMP = "call_sync_backward_timestamp";
    private static final String KEY_HAS_LOCAL_OFFLINE = "call_has_local_offline";
    private static final String KEY_LAST_PAGE_ON_SERVER = "call_last_page_on_server";
    private static final String KEY_GROUP_NEED_CHECK = "call_group_need_check";
    private static final String KEY_GROUP_LAST_CHECK_TIMESTAMP = "call_group_last_check_timestamp";

    public CallSyncPrefs(Context context, String userName) {
        super(context);
        // The file is "<userName>_info", or "default_info" for a null or empty name, so each user
        // name keeps separate settings.
        this.prefs = context.getSharedPreferences((TextUtils.isEmpty(userName) ? "default" : userName) + PREF_NAME_SUFFIX, Context.MODE_PRIVATE);
    }

    public long getContactSyncTimestamp() {
        return prefs.getLong(KEY_CONTACT_SYNC_TIMESTAMP, 0);
    }

    public long getSyncForwardTimestamp() {
        return prefs.getLong(KEY_SYNC_FORWARD_TIMESTAMP, 0);
    }

    public long getSyncBackwardTimestamp() {
        return prefs.getLong(KEY_SYNC_BACKWARD_TIMESTAMP, 0);
    }

    public boolean isLastPageOnServer() {
        return prefs.getBoolean(KEY_LAST_PAGE_ON_SERVER, false);
    }

    /**
     * Opens its own batch, which replaces any batch the caller had open without committing it,
     * then commits this single write.
     */
    public void setContactSyncTimestamp(long timestamp) {
        beginBatch();
        putLong(KEY_CONTACT_SYNC_TIMESTAMP, timestamp);
        commitBatch();
    }

    public void setSyncForwardTimestamp(long timestamp) {
        putLong(KEY_SYNC_FORWARD_TIMESTAMP, timestamp);
    }

    public void setSyncBackwardTimestamp(long timestamp) {
        putLong(KEY_SYNC_BACKWARD_TIMESTAMP, timestamp);
    }

    public void setLastPageOnServer() {
        putBoolean(KEY_LAST_PAGE_ON_SERVER, true);
    }

    /**
     * Stores seconds since the epoch.
     */
    public void markContactSynced() {
        setContactSyncTimestamp(System.currentTimeMillis() / 1000);
    }

    public void setHasLocalOffline(boolean hasLocalOffline) {
        putBoolean(KEY_HAS_LOCAL_OFFLINE, hasLocalOffline);
    }

    public boolean isHasLocalOffline() {
        return prefs.getBoolean(KEY_HAS_LOCAL_OFFLINE, false);
    }

    public void resetGroupCheck() {
        beginBatch();
        putBoolean(KEY_GROUP_NEED_CHECK, false);
        // Unlike the contact sync time, this is stored in milliseconds; isGroupCheckNeeded divides
        // by 1000 to compare.
        putLong(KEY_GROUP_LAST_CHECK_TIMESTAMP, System.currentTimeMillis());
        commitBatch();
    }

    public void setGroupNeedCheck(boolean needCheck) {
        putBoolean(KEY_GROUP_NEED_CHECK, needCheck);
    }

    /**
     * True when the flag is set or more than 25 days (2,160,000 s) have passed since the last
     * check. With no stored time, the difference is measured from 0, so it returns true.
     */
    public boolean isGroupCheckNeeded() {
        boolean needCheck = prefs.getBoolean(KEY_GROUP_NEED_CHECK, false);
        if (!needCheck) {
            long lastCheckTimestamp = prefs.getLong(KEY_GROUP_LAST_CHECK_TIMESTAMP, 0);
            long timeDiff = System.currentTimeMillis() - lastCheckTimestamp;
            timeDiff /= 1000; // to seconds
            if (timeDiff > 25 * 24 * 3600) { //25 days
                needCheck = true;
            }
        }

        return needCheck;
    }
}
