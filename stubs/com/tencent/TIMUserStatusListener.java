// Stand-in for the Tencent IM SDK: listener for the logged-in user's state.
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
