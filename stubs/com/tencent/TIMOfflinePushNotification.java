// Stand-in for the Tencent IM SDK: a push for a message that arrived while the app was away.
package com.tencent;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class TIMOfflinePushNotification {
    private final String sender;
    private final String conversationId;
    private final TIMConversationType conversationType;
    private final String content;

    TIMOfflinePushNotification(String sender, String conversationId, TIMConversationType type, String content) {
        this.sender = sender;
        this.conversationId = conversationId;
        this.conversationType = type;
        this.content = content;
    }

    public String getSenderIdentifier() {
        return sender;
    }

    public String getConversationId() {
        return conversationId;
    }

    public TIMConversationType getConversationType() {
        return conversationType;
    }

    public void doNotify(Context context, int iconId) {
        Notification notification = new Notification.Builder(context).setSmallIcon(iconId)
                .setContentTitle(sender).setContentText(content).setAutoCancel(true).build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(conversationId.hashCode(), notification);
    }
}
