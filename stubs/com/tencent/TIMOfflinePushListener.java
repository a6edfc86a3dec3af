// Stand-in for the Tencent IM SDK: listener for offline push notifications.
package com.tencent;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
