/*
 * About screen that shows the app version name and a check-update row. Tapping the row checks the
 * network, then either starts CS_UpdateService with the CHECK_VERSION action or asks for storage
 * permission through BasePermissionActivity. When the base class reports permissions granted,
 * storage is checked again: the service starts, or a MessageDialog explains the need. That
 * dialog's confirm button is routed to this activity's onClick, which dismisses it.
 */
package com.solrifen.urgencycall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.SysUtil;
import com.ecguard.soscall.R;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.svr.CS_UpdateService;

public class UI_AboutUsActivity extends BasePermissionActivity implements View.OnClickListener {
    private TextView versionText;
    private View checkUpdateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui_about_us);
        setTitleRes(R.string.txt_title_about_us);
        versionText = (TextView) findViewById(R.id.current_version);
        checkUpdateView = findViewById(R.id.ll_check_update);
        versionText.setText(SysUtil.getVersionName(this));

        checkUpdateView.setOnClickListener(this);
    }

    private void startUpdateService() {
        Intent intent = new Intent(this, CS_UpdateService.class);
        // The action string tells the service which request this is.
        intent.setAction("com.solrifen.update.action.CHECK_VERSION");
        startService(intent);
    }

    @Override
    protected void onPermissionsGranted() {
        // Storage permission is checked again; if still missing, a dialog is shown instead of
        // starting the service.
        if (hasStoragePermission()) {
            this.startUpdateService();
        } else {
            permissionDialog = new MessageDialog(UI_AboutUsActivity.this);
            permissionDialog.setTitle(getString(R.string.txt_dialog_title_request_permission));

            permissionDialog.setContent(getString(R.string.txt_text_message_request_storage_permission));
            // The confirm button comes back to onClick as btn_confirm.
            permissionDialog.setConfirmListener(this);
            permissionDialog.showDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_check_update) {
            boolean connected = UrgencyCallManager.isNetworkConnected(this);
            // Offline taps stop here with a toast, before any permission prompt.
            if (!connected) {
                Toast.makeText(this, R.string.txt_text_message_no_internet, Toast.LENGTH_SHORT).show();
                return;
            }

            if (hasStoragePermission()) {
                this.startUpdateService();
            } else {
                requestStoragePermission();
            }
        } else if (v.getId() == R.id.btn_confirm) {
            // permissionDialog is only created in onPermissionsGranted, and btn_confirm clicks
            // come from that dialog.
            permissionDialog.dismissDialog();
        }
    }
}
