/*
 * Splash screen that gets the phone permissions it needs, starts ECS_IndepService and then waits
 * for that service's result broadcast before deciding where to go. On Android M and later,
 * READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are requested first, and only READ_PHONE_STATE
 * decides whether the service starts or a settings prompt appears. The broadcast turns into
 * request 262 on UrgencyCallManager, and its result in onResult either opens the next screen after
 * a minimum display time or reveals the login and register buttons. The receiver must stay
 * registered from onCreate to onDestroy so that result is not missed.
 */
package com.solrifen.urgencycall.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ecguard.soscall.R;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.svr.CS_UpdateService;
import com.solrifen.urgencycall.svr.ECS_IndepService;

import java.util.ArrayList;
import java.util.List;

public class UI_FlashActivity extends BasePermissionActivity implements View.OnClickListener,
        UrgencyCallManager.ResultCallback {
    private Button registerButton;
    private Button loginButton;
    /**
     * Set in onCreate and read in onResult to work out how long the splash has already been
     * visible.
     */
    private long startTime = 0;

    /**
     * startResultReceiver listens for the ACTION_START_SERVICE_RESULT broadcast, which drives the
     * rest of startup from here.
     */
    private void startIndepService() {
        Intent intent= new Intent(this, ECS_IndepService.class);
        intent.setAction("com.solrifen.urgencycall.ACTION_START_SERVICE");
        this.startService(intent);
    }

    private void openNextScreen() {
        Intent intent;
        // The ongoing-call screen opens only when the manager reports a call both busy and
        // running. Otherwise the home screen opens with start_from_flash, which UI_HomeActivity
        // reads to schedule its delayed 276 request.
        if (UrgencyCallManager.getInstance().isCallBusy() &&
                UrgencyCallManager.getInstance().isCallRunning()) {
            intent = new Intent("com.solrifen.urgencycall.action.ONGOING");
        }
        else {
            intent = new Intent(UI_FlashActivity.this, UI_HomeActivity.class);
            intent.putExtra("start_from_flash", true);
        }

        // Finishing after the launch keeps the splash out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private BroadcastReceiver startResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.solrifen.urgencycall.ACTION_START_SERVICE_RESULT".equals(intent.getAction())) {
                // Passing this as the callback makes the 262 result arrive in onResult below.
                UrgencyCallManager.getInstance().postWithCallback(262, UI_FlashActivity.this);
            }
        }
    };

    private void registerStartReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrifen.urgencycall.ACTION_START_SERVICE_RESULT");
        // Registered in onCreate and unregistered in onDestroy; unregistering a receiver that was
        // never registered throws IllegalArgumentException, so the two calls must stay paired.
        registerReceiver(startResultReceiver, filter);
    }

    private void unregisterStartReceiver() {
        unregisterReceiver(startResultReceiver);
    }

    private void showPermissionDialog() {
        // A new dialog is built on each call. Its confirm listener is this activity, so its
        // btn_confirm and btn_cancel clicks are handled in onClick.
        permissionDialog = new MessageDialog(this);
        permissionDialog.setTitle(getString(R.string.txt_dialog_title_request_permission));
        permissionDialog.setContent(getString(R.string.txt_text_message_request_phone_permission));
        permissionDialog.setConfirmListener(this);
        permissionDialog.show();
    }

    @Override
    public void onResult(int what, int error, Object data) {
        if (what == 262) {
            // Errors 0 and 10083 both count as success. Example: if the result comes 120 ms after
            // onCreate, request 276 is posted with a 380 ms delay and comes back below to open the
            // next screen.
            if (error == 0 || error == 10083) {
                long endTime = System.currentTimeMillis();
                long duration = endTime - startTime;
                // keep the splash shown for at least 500 ms
                if (duration >= 500L) {
                    openNextScreen();
                }
                else {
                    UrgencyCallManager.getInstance().postDelayed(
                            276,
                            this,
                            500L - duration);

                }
            }
            else {
                // On any other error the splash stays up, a version check starts and the login and
                // register buttons become visible.
                CS_UpdateService.startCheckVersion(this);
                findViewById(R.id.login_reg_region).setVisibility(View.VISIBLE);
            }
        }
        else if (what == 276) {
            openNextScreen();
        }
    }

    @Override
    protected void handlePermissionResult(String[] permissions, int[] grantResults) {
        // Only READ_PHONE_STATE is checked here, so a refused WRITE_EXTERNAL_STORAGE does not stop
        // the service from starting.
        if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            startIndepService();
        } else {
            showPermissionDialog();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        int vid = v.getId();
        if (vid == R.id.btn_login) {
            intent = new Intent(this, UI_LoginActivity.class);
        } else if (vid == R.id.btn_register) {
            intent = new Intent(this, UI_RegisterActivity.class);
        } else if (v.getId() == R.id.btn_confirm) {
            // Confirm in the permission dialog sends the user to this app's system settings page
            // to grant the permission by hand, then closes the splash.
            if (permissionDialog != null) {
                permissionDialog.dismiss();
            }
            Intent appDetailIntent = new Intent();
            appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //判读版本是否在2.3以上

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                appDetailIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                appDetailIntent.setData(Uri.fromParts("package",
                        getPackageName(), null));
            }

            //2.3以下
            else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                appDetailIntent.setAction(Intent.ACTION_VIEW);
                appDetailIntent
                        .setClassName("com.android.settings",
                                "com.android.settings.InstalledAppDetails");
                appDetailIntent.putExtra("com.android.settings.ApplicationPkgName",
                        getPackageName());
            }

            startActivity(appDetailIntent);
            finish();
        } else if (v.getId() == R.id.btn_cancel) {
            // Cancel closes the splash without starting the service.
            finish();
        }

        // Login and register share this launch: CLEAR_TOP, then finish the splash.
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ui_flash);

        startTime = System.currentTimeMillis();

        List<String> permissions = new ArrayList<>();
        // Runtime permission requests apply only from M onward; on earlier versions the service
        // starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // With nothing missing the service starts now; otherwise askPermissions runs and
            // handlePermissionResult decides later.
            if (permissions.size() == 0) {
                startIndepService();
            } else {
                askPermissions(permissions.toArray(new String[permissions.size()]));
            }
        }
        else {
            startIndepService();
        }

        registerButton = (Button)findViewById(R.id.btn_register);
        loginButton = (Button)findViewById(R.id.btn_login);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerStartReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterStartReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
