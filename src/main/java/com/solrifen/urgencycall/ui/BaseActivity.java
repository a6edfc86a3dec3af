/*
 * Common base for the app's screens. Each instance gets a unique key in onCreate, is registered
 * with ActivityManager on resume and unregistered on destroy. A back button and title view are
 * wired from the layout if it has them. Runtime permission results carrying this class's request
 * code are routed to handlePermissionResult.
 */
package com.solrifen.urgencycall.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ecguard.soscall.R;
import com.lib.dialog.widget.LoadingDialog;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Tags requests sent by askPermissions so onRequestPermissionsResult forwards only their
     * results.
     */
    private static final int CONST_ASK_PERMISSION_REQUEST_CODE = 2049;

    private String activityKey;
    protected TextView titleText;
    protected LoadingDialog loadingDialog;
    protected ImageButton backButton;

    /**
     * No-op hook that subclasses override; it is called only for results of askPermissions
     * requests.
     */
    protected void handlePermissionResult(String[] permissions, int[] grantResults) {

    }

    /**
     * A null or empty permission returns false without asking the system.
     */
    protected boolean hasPermission(String permission) {
        return !TextUtils.isEmpty(permission) && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Looks up the title view once and caches it; layouts without R.id.title are skipped silently,
     * so setContentView must come first.
     */
    protected void setTitleRes(int resId) {

        if (titleText == null) {
            titleText = (TextView) findViewById(R.id.title);
        }
        if (titleText != null) titleText.setText(resId);
    }

    /**
     * A null or empty array sends no request.
     */
    protected void askPermissions(String[] permissions) {

        if (permissions != null && permissions.length >= 1)
            ActivityCompat.requestPermissions(this, permissions, CONST_ASK_PERMISSION_REQUEST_CODE);
    }

    public String getActivityKey() {
        return activityKey;
    }

    @Override
    protected void onCreate(final Bundle state) {
        super.onCreate(state);
        // Adding the creation time keeps keys of two instances with equal hash codes apart; the
        // key is set before the first onResume registers it.
        activityKey = getClass().getSimpleName() + hashCode() + System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so the manager drops this screen and, if it was
        // current, clears its current reference.
        ActivityManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CONST_ASK_PERMISSION_REQUEST_CODE)
            handlePermissionResult(permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume keeps ActivityManager's current and top screen following the
        // foreground.
        ActivityManager.getInstance().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up in onStart, after the subclass's onCreate has set the layout; a layout without
        // R.id.back gets no handler.
        backButton = (ImageButton) findViewById(R.id.back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }
}
