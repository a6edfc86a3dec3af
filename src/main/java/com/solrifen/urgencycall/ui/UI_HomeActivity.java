/*
 * Home screen that logs in on create, shows up to three contacts, and starts an outgoing urgency
 * call from the call button once overlay, camera and microphone permissions are in place. Requests
 * go through UrgencyCallManager with a request code, and every result returns to onResult keyed by
 * that code: 260 for login, 756 for the outgoing call, 268 for the follow-up sent after a
 * successful call, and 276 for the delayed check scheduled when launched from the splash. One
 * shared permissionDialog serves the call, overlay and settings prompts, and
 * overlayPermissionPending decides which settings screen its confirm button opens. Contacts and
 * the calling region are refreshed on each resume, and the calling region also updates from a
 * broadcast.
 */
package com.solrifen.urgencycall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ecguard.soscall.R;
import com.solrifen.urgencycall.svr.LocationHelper;
import com.common.util.Logger;
import com.solrifen.dao.Contact;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.model.CurLiveInfo;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.solrifen.urgencycall.store.CallDataCache;
import com.solrifen.urgencycall.svr.CS_UpdateService;

import java.util.List;

public class UI_HomeActivity extends BasePermissionActivity implements View.OnClickListener, UrgencyCallManager.ResultCallback {
    /**
     * Static, so it keeps counting across instances of this screen and resets only when a login
     * succeeds. Trace: failures 1 and 2 each retry, failure 3 stops, and a later onCreate that
     * fails moves it to 4 with no retry.
     */
    static int loginRetryCount = 0;
    private Button addContactButton;
    private ImageButton callImageButton;
    private ImageButton settingsImageButton;
    private ImageButton historyImageButton;
    private RadioButton silentRadio;
    private Button contactButton1;
    private Button contactButton2;
    private Button contactButton3;
    private TextView confirmContactText;
    private View callingRegion;

    private MessageDialog locationDialog;
    /**
     * Set when the overlay-denied prompt is shown and cleared when its confirm is tapped, so
     * confirm opens the overlay settings instead of the app details page.
     */
    private boolean overlayPermissionPending = false;

    /**
     * Without camera and microphone permission the call does not start here; the permission
     * request is made instead.
     */
    private void startCallOrPrompt() {
        if (hasCameraAndMicPermission()) {
            startOutgoingCall();
        } else {
            requestMediaAndLocationPermissions();
        }
    }

    /**
     * The dialog is created once and reused; only its content changes between prompts. Its confirm
     * listener is this activity, which handles the click as btn_confirm in onClick.
     */
    private void showCallPermissionDialog() {
        if(permissionDialog==null){
            permissionDialog = new MessageDialog(this);
            permissionDialog.setConfirmListener(this);
            permissionDialog.setTitle(getString(R.string.txt_dialog_title_request_permission));
        }

        permissionDialog.setContent(getString(R.string.txt_text_message_request_permission));
        permissionDialog.show();
    }

    private void startOutgoingCall() {
        // The argument is 0 when the silent option is checked and 1 otherwise; the result comes
        // back to onResult as 756.
        UrgencyCallManager.getInstance().postWithDataAndArg(756, this,
                null, silentRadio.isChecked()?0:1);

        // The progress screen opens at once without waiting for the 756 result. NO_HISTORY keeps
        // it off the back stack.
        Intent intent = new Intent("com.solrifen.urgencycall.action.CALL_PROGRESS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void refreshContacts() {
        // Fills the three contact buttons in list order and hides the unused ones. Example: two
        // active contacts show buttons 1 and 2 and hide button 3.
        List<Contact> contacts = CallDataCache.getInstance().getActiveContacts();
        int totalCount = contacts.size();
        if (totalCount > 0) {
            contactButton1.setVisibility(View.VISIBLE);
            contactButton1.setText(contacts.get(0).getDisplayName());
            if (contacts.size() > 1) {
                contactButton2.setVisibility(View.VISIBLE);
                contactButton2.setText(contacts.get(1).getDisplayName());
            } else {
                contactButton2.setVisibility(View.GONE);
                contactButton3.setVisibility(View.GONE);
            }

            if (contacts.size() > 2) {
                contactButton3.setVisibility(View.VISIBLE);
                contactButton3.setText(contacts.get(2).getDisplayName());
            } else {
                contactButton3.setVisibility(View.GONE);
            }
        } else {
            contactButton1.setVisibility(View.GONE);
            contactButton2.setVisibility(View.GONE);
            contactButton3.setVisibility(View.GONE);
        }

        // Three or more online contacts hide the add button. The confirm text shows only if none
        // of the contacts are active at that point. Example: 3 online and 0 active shows the
        // confirm text with no contact buttons.
        if (CallDataCache.getInstance().countOnlineContacts() >= 3) {
            addContactButton.setVisibility(View.GONE);
            if (totalCount == 0) {
                confirmContactText.setVisibility(View.VISIBLE);
            } else {
                confirmContactText.setVisibility(View.GONE);
            }
        } else {
            addContactButton.setVisibility(View.VISIBLE);
            confirmContactText.setVisibility(View.GONE);
        }
    }

    private void updateCallingRegion() {
        // Runs on resume and on each ACTION_ONGOING_CALL_CHANGED broadcast, so the region follows
        // the manager's pending-call state.
        if (UrgencyCallManager.getInstance().hasPendingCall()) {
            callingRegion.setVisibility(View.VISIBLE);
        } else {
            callingRegion.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver ongoingCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.solrifen.urgencycall.ACTION_ONGOING_CALL_CHANGED".equals(intent.getAction())) {
                updateCallingRegion();
            }
        }
    };

    private void registerOngoingReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrifen.urgencycall.ACTION_ONGOING_CALL_CHANGED");
        registerReceiver(ongoingCallReceiver, filter);
    }

    private void unregisterOngoingReceiver() {
        unregisterReceiver(ongoingCallReceiver);
    }

    @Override
    public void onResult(int what, int error, Object data) {
        if (what == 260) {
            // A failed login shows the error code in a toast and retries while loginRetryCount is
            // still at most 2 after the increment.
            if (error != 0) {
                Logger.logWithTag(getClass().getSimpleName(), "Login ImSDK error = %d", error);
                Toast.makeText(this, getString(R.string.txt_text_login_error) + "-("+error+")", Toast.LENGTH_LONG).show();
                loginRetryCount++;
                if (loginRetryCount <= 2) {
                    UrgencyCallManager.getInstance().postWithCallback(260, this);
                }
            } else {
                Logger.logWithTag(getClass().getSimpleName(), "Login ImSDK success");
                loginRetryCount = 0;
            }
        } else if (what == 756) {
            Logger.log("Out going call result = %d", error);
            // A successful call leads to request 268, with the same silent argument, only when the
            // manager reports the camera ready.
            if (error == 0) {
                if (UrgencyCallManager.getInstance().isCameraReady()) {
                    UrgencyCallManager.getInstance().postWithDataAndArg(268, this,
                            null, silentRadio.isChecked()?0:1);
                }
            }
            else if (error == 10017) {
                Toast.makeText(this, R.string.txt_text_message_request_call_deny, Toast.LENGTH_LONG).show();
            }
            else if (error == 10092) {
                showCallPermissionDialog();
            }
            else {
                Toast.makeText(this, R.string.txt_text_unknown_error, Toast.LENGTH_LONG).show();
            }

            // Any failed call broadcasts ACTION_CALL_ONGOING_CHANGED so receivers of that action
            // can refresh.
            if (error != 0) {
                sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_CALL_ONGOING_CHANGED"));
            }
        } else if (what == 268){
            if (error != 0) {
                sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_CALL_ONGOING_CHANGED"));
                Toast.makeText(this, R.string.txt_text_unknown_error, Toast.LENGTH_LONG).show();
            }
        } else if (what == 276) {
            // Request 276 arrives 1000 ms after onCreate when the screen was opened from the
            // splash. The dialog and its listener are built only the first time, so the listener
            // keeps the helper created then.
            final LocationHelper locationHelper = new LocationHelper(this);
            if (!hasLocationPermission()) {
                Toast.makeText(this, R.string.txt_text_message_location_permission, Toast.LENGTH_SHORT).show();
            } else if(!locationHelper.isEnabled()){
                Logger.log("Location is off, please open it.");
                if (locationDialog == null) {
                    locationDialog = new MessageDialog(this);
                    locationDialog.setTitle(getString(R.string.txt_dialog_title_open_location));
                    locationDialog.setConfirmText(getString(R.string.txt_button_text_open_loc));
                    locationDialog.setContent(getString(R.string.txt_text_message_location));
                    locationDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            locationDialog.dismiss();
                            if (v.getId() == R.id.btn_confirm) {
                                locationHelper.openSettings();
                            }
                        }
                    });
                }
                locationDialog.show();
            }

            // The version check runs whatever the location outcome was.
            CS_UpdateService.startCheckVersion(this);
        }
    }

    @Override
    protected void onOverlayPermissionResult(boolean permitted) {
        // If the overlay permission is granted the call flow continues. If it is refused the
        // pending flag is set, so the next confirm opens the overlay settings.
        if (permitted) {
            startCallOrPrompt();
        } else {
            if(permissionDialog==null){
                permissionDialog = new MessageDialog(this);
                permissionDialog.setConfirmListener(this);
                permissionDialog.setTitle(getString(R.string.txt_dialog_title_request_permission));
            }
            overlayPermissionPending = true;
            permissionDialog.setContent(getString(R.string.txt_text_message_request_overlay_permission));
            permissionDialog.show();
        }
    }

    @Override
    protected void onPermissionsGranted() {
        // Camera and microphone are checked again here; the call starts only when both are held,
        // otherwise the settings prompt is shown.
        if (hasCameraAndMicPermission()) {
            startOutgoingCall();
        }
        else {
            showCallPermissionDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_contact) {
            Intent intent = new Intent(this, UI_RequestContact.class);
            startActivity(intent);
        } else if (v.getId() == R.id.ib_call) {
            // With a non-empty CurLiveInfo cid and an id status of 1, the ongoing-call screen
            // opens instead of starting a new call.
            if(!TextUtils.isEmpty(CurLiveInfo.getCid()) && MySelfInfo.getInst().getIdStatus()==1){
                Intent ongoingIntent = new Intent("com.solrifen.urgencycall.action.ONGOING");
                ongoingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(ongoingIntent);
            }
            else {
                // When checkOverlayPermission returns false nothing starts here;
                // onOverlayPermissionResult is the path that calls startCallOrPrompt later.
                if (checkOverlayPermission()) {
                    startCallOrPrompt();
                }
            }
        } else if (v.getId() == R.id.btn_titlebar_right) {
            Intent intent = new Intent(this, UI_SettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_titlebar_left) {
            Intent intent = new Intent(this, UI_RecordHistoryActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_confirm) {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
            }
            Intent intent = new Intent();
            // The flag is consumed here, so one confirm opens the overlay settings and later
            // confirms fall back to the app details page.
            if (overlayPermissionPending) {
                overlayPermissionPending = false;
                intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //判读版本是否在2.3以上

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package",
                            getPackageName(), null));
                }

                //2.3以下
                else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent
                            .setClassName("com.android.settings",
                                    "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName",
                            getPackageName());
                }
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ui_home);
        setTitleRes(com.solrifen.dao.R.string.app_name);

        addContactButton = (Button) findViewById(R.id.btn_add_contact);

        // Login is requested only when a network is connected; otherwise this screen makes no
        // login attempt.
        if(UrgencyCallManager.isNetworkConnected(this)) {
            UrgencyCallManager.getInstance().postWithCallback(260, this);
        }

        addContactButton.setOnClickListener(this);
        callImageButton = (ImageButton) findViewById(R.id.ib_call);
        callImageButton.setOnClickListener(this);
        historyImageButton = (ImageButton) findViewById(R.id.btn_titlebar_left);
        historyImageButton.setOnClickListener(this);

        settingsImageButton = (ImageButton) findViewById(R.id.btn_titlebar_right);
        settingsImageButton.setOnClickListener(this);
        silentRadio = (RadioButton) findViewById(R.id.rb_silent);
        confirmContactText = (TextView) findViewById(R.id.tv_confirm_contact);

        callingRegion = findViewById(R.id.ll_calling_region);
        contactButton1 = (Button) findViewById(R.id.btn_contact1);
        contactButton2 = (Button) findViewById(R.id.btn_contact2);
        contactButton3 = (Button) findViewById(R.id.btn_contact3);
        callingRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing unless the manager allows calls. With exactly one call the
                // in-call screen opens with auto_enter_live set; with zero or several calls the
                // list screen opens.
                if (UrgencyCallManager.getInstance().isCallAllowed()) {
                    Intent intent = null;
                    if (UrgencyCallManager.getInstance().getCallInfos().size() == 1) {
                        intent = new Intent("com.solrifen.urgencycall.action.INCALL");
                        intent.putExtra("auto_enter_live", true);
                    }
                    else {
                        intent = new Intent(UI_HomeActivity.this, UI_CurrentCallsActivity.class);
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        });

        // Paired with the unregister in onDestroy.
        registerOngoingReceiver();

        // Set by UI_FlashActivity when it opens this screen, so the delayed 276 check runs only
        // after a splash start.
        if (getIntent().getBooleanExtra("start_from_flash", false)) {
            UrgencyCallManager.getInstance().postDelayed(276, this,
                    1000L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterOngoingReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here lets changes made while another screen was on top show up on return.
        refreshContacts();
        updateCallingRegion();
    }
}
