/*
 * Posts and cancels two status-bar notifications: an ongoing, non-clearable call notification
 * under id 2 and an auto-cancelling contact message under id 3. Each builder is created on first
 * use and kept, so later posts only change the fields set outside the null check. A static flag
 * makes the first instance constructed cancel any call notification left from earlier, once per
 * loaded class. Both notifications open activities through PendingIntents with request code 0 and
 * FLAG_CANCEL_CURRENT, so each post replaces the pending intent of the one before.
 */
package com.solrifen.urgencycall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ecguard.soscall.R;
import com.solrifen.urgencycall.model.CallInfo;
import com.solrifen.urgencycall.ui.UI_ContactList;

public class CallNotifier {
    /**
     * Shared by every instance and set only after the first constructor has cancelled the call
     * notification, so later instances skip that step.
     */
    private static boolean initialized = false;

    private static final Class<?>[] foregroundSetterParams = {boolean.class};
    private static final Class<?>[] startForegroundParams = {int.class, Notification.class};
    private static final Class<?>[] backgroundSetterParams = {boolean.class};

    private final NotificationManager notificationManager;
    private final Context context;
    /**
     * Built lazily by showCallNotification and reused for every later call notification.
     */
    private NotificationCompat.Builder callBuilder;
    private NotificationCompat.Builder msgBuilder;

    public CallNotifier(Context context) {
        this.context = context;

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!initialized) {
            clearNotifications();
            cancelCallNotification();
            initialized = true;
        }
    }

    public final void cancelCallNotification() {
        // Id 2 matches the id used by showCallNotification, so this removes exactly that
        // notification.
        notificationManager.cancel(2);
    }

    /**
     * present a notification on local for ongoing call.
     *
     * @param callInfo the information of urgency call
     */
    public void showCallNotification(CallInfo callInfo) {
        String userName = callInfo.getUserName();
        long now = System.currentTimeMillis();

        // The builder is made once with the small icon; the ticker, timestamp, title, text and
        // intent are set for each call.
        if (callBuilder == null) {
            callBuilder = new NotificationCompat.Builder(context);
            callBuilder.setSmallIcon(R.mipmap.ic_launcher);
            callBuilder.setOngoing(true);
        }
        callBuilder.setTicker(userName);
        callBuilder.setWhen(now);

        // Opens the urgency call screen
        Intent i;
        // Status 1 opens the ongoing-call action with no extras; any other status opens the
        // in-call action carrying the call's cid and a flag to enter the live view automatically.
        if (callInfo.getIdStatus() == 1){
            i = new Intent("com.solrifen.urgencycall.action.ONGOING");
        } else {
            i = new Intent("com.solrifen.urgencycall.action.INCALL");
            i.putExtra("call_identity", callInfo.getCall().getCid());
            i.putExtra("auto_enter_live", true);
        }

        i.putExtra("launch_from_noti", true);
        // NEW_TASK lets the activity start from this non-activity context; SINGLE_TOP reuses the
        // activity if it is already on top instead of stacking a copy.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // With request code 0 and FLAG_CANCEL_CURRENT, a matching earlier pending intent is
        // cancelled and replaced, so only the newest call's extras reach the activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        callBuilder.setContentTitle(context.getString(com.solrifen.dao.R.string.app_name));
        callBuilder.setContentText(callInfo.getUserName());
        callBuilder.setContentIntent(pendingIntent);

        Notification notification = callBuilder.build();
        // Together with setOngoing, FLAG_NO_CLEAR keeps the notification from being removed by the
        // user's clear-all; only cancelCallNotification removes it.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        notificationManager.notify(2, notification);
    }

    public void showContactNotification(String userName, int eventId, int type) {
        long now = System.currentTimeMillis();
        String txt;
        // Event 4097 gives the invite text, 4098 the response text, and any other event id,
        // including unknown ones, the cancel text.
        if (eventId == 4097) {
            txt = context.getString(R.string.txt_text_noti_invite_message, userName);
        } else if (eventId == 4098) {
            txt = context.getString(R.string.txt_text_noti_response, userName);
        } else {
            txt = context.getString(R.string.txt_text_noti_cancel, userName);
        }

        // Settings made inside this block are applied only when the builder is first created and
        // then stay on it for every later message.
        if (msgBuilder == null) {
            msgBuilder = new NotificationCompat.Builder(context);
            msgBuilder.setSmallIcon(R.mipmap.ic_launcher);
            msgBuilder.setTicker(txt);
            msgBuilder.setWhen(now);
            msgBuilder.setDefaults(Notification.DEFAULT_SOUND);
            msgBuilder.setAutoCancel(true);
        }

        // Opens the contact list
        Intent i = new Intent(context.getApplicationContext(), UI_ContactList.class);
        // The extra is true only for type 0; every other type sends false.
        i.putExtra("contact_type", type == 0);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        msgBuilder.setContentTitle(context.getString(com.solrifen.dao.R.string.app_name));
        msgBuilder.setContentText(txt);
        msgBuilder.setContentIntent(pendingIntent);

        Notification notification = msgBuilder.build();
        // Id 3 is separate from the call notification, so messages replace each other without
        // touching the ongoing call.
        notificationManager.notify(3, notification);
    }

    /**
     * remove the call notification.
     */
    public final void clearNotifications() {
        // Cancels only the call notification (id 2); a posted message notification under id 3
        // stays.
        cancelCallNotification();
    }
}
