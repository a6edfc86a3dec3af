/*
 * Shows a progress dialog while an outgoing call is set up. It closes when
 * ACTION_CALL_ONGOING_CHANGED is broadcast or when message 276, posted 8 s after each onStart,
 * reaches onResult, and back is ignored for the first 5 s after onStart.
 */
package com.solrifen.urgencycall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.ecguard.soscall.R;
import com.solrifen.urgencycall.UrgencyCallManager;

/**
 * Show calling progress when you initiatively call other users.
 */
public class UI_OutgoingCallProgress extends BaseActivity implements UrgencyCallManager.ResultCallback {

    /**
     * Reset in each onStart, so the back guard restarts whenever the screen comes to the front;
     * e.g. back at 3 s is ignored, while at 6 s it closes the screen.
     */
    private long callStartTime;

    private BroadcastReceiver callEndReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.solrifen.urgencycall.ACTION_CALL_ONGOING_CHANGED".equals(action)) {
                finish();
            }
        }
    };

    @Override
    public void onResult(int what, int arg1, Object data) {
        if (what == 276) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        long backPressTime = System.currentTimeMillis();
        if (backPressTime - callStartTime > 5 * 1000) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_ongoing_layout);

        // Touches outside the dialog-styled window do not close it.
        setFinishOnTouchOutside(false);

        IntentFilter filter = new IntentFilter("com.solrifen.urgencycall.ACTION_CALL_ONGOING_CHANGED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(callEndReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(callEndReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // An IllegalArgumentException, thrown when the receiver is not registered, is ignored.
            unregisterReceiver(callEndReceiver);
        }
        catch (IllegalArgumentException e) {

        }

        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();

        callStartTime = System.currentTimeMillis();

        // Each onStart posts a new 8 s timer.
        UrgencyCallManager.getInstance().postDelayed(276, this,
                8 * 1000L);

    }
}
