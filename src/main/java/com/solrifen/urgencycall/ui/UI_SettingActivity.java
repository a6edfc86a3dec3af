/*
 * Settings screen. It shows the nickname, user id and version, opens other screens from its rows,
 * and handles logout through a confirmation dialog and an asynchronous request. Requests go
 * through UrgencyCallManager.postWithCallback with codes 261 (logout) and 293 (user info), and
 * their results come back in onResult. A successful logout finishes the activities ActivityManager
 * tracks and starts UI_FlashActivity. A help link copies a fixed text to the clipboard.
 */
package com.solrifen.urgencycall.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.Logger;
import com.common.util.SysUtil;
import com.ecguard.soscall.R;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.model.MySelfInfo;

public class UI_SettingActivity extends BasePermissionActivity implements View.OnClickListener, UrgencyCallManager.ResultCallback {

    Button logoutButton;
    /**
     * Kept so a successful logout result can dismiss it.
     */
    MessageDialog logoutDialog;
    TextView nickNameText, versionText;
    View userRegionLayout, urgencyContactLayout, serviceContactLayout, historyLayout, userInfoLayout, aboutUsLayout;

    /**
     * Reads MySelfInfo on each call; the view is hidden when the nickname is empty.
     */
    private void refreshNickName() {

        if (TextUtils.isEmpty(MySelfInfo.getInst().getNickName())) {
            nickNameText.setVisibility(View.GONE);
        } else {
            nickNameText.setText(MySelfInfo.getInst().getNickName());
            nickNameText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResult(int requestCode, int errCode, Object params) {

        // Codes match those this class passes to postWithCallback; any other code and any non-zero
        // errCode change nothing.
        switch (requestCode) {
            case 261: {
                if (errCode == 0) {
                    // Dismissed first so the dialog is not left showing on an activity that
                    // finishAll is about to finish.
                    if (logoutDialog != null && logoutDialog.isDialogShowing()) logoutDialog.dismissDialog();
                    // This finishes this screen too and clears ActivityManager's current
                    // reference.
                    ActivityManager.getInstance().finishAll();
                    // Started after finishAll, so the new screen is not in the list being
                    // finished; it registers on its own onResume.
                    startActivity(new Intent(this, UI_FlashActivity.class));
                }
            }
            break;
            case 293: {
                if (errCode == 0) {
                    // Updates the user's nick name.
                    refreshNickName();
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View view) {

        // Stays null for branches that only act in place.
        Intent intent = null;
        if (view.getId() == R.id.ll_urgency_contact) {
            // Shows the urgency contact list.
            intent = new Intent(this, UI_ContactList.class);
        } else if (view.getId() == R.id.ll_service_contact) {
            // Shows the service center contact list.
            intent = new Intent(this, UI_ContactList.class);
            // false selects the service center list; the urgency branch passes no extra and relies
            // on UI_ContactList's default.
            intent.putExtra("contact_type", false);
        } else if (view.getId() == R.id.ll_history) {

            intent = new Intent(this, UI_RecordHistoryActivity.class);
        } else if (view.getId() == R.id.ll_user_info || view.getId() == R.id.rl_user_region) {

            // The user info row and the region row open the same screen.
            intent = new Intent(this, UI_UserInfoActivity.class);
        } else if (view.getId() == R.id.btn_logout) {

            // A new dialog on each tap; the field then points to the newest one.
            logoutDialog = new MessageDialog(this);
            logoutDialog.setTitle(getString(R.string.txt_dialog_title_tips));
            logoutDialog.setContent(getString(R.string.txt_dialog_logout_content));
            // With this activity as listener, the confirm tap returns to onClick as btn_confirm;
            // the cancel tap also arrives here, but btn_cancel matches no branch, so it only
            // dismisses.
            logoutDialog.setConfirmListener(this);
            logoutDialog.showDialog();
        } else if (view.getId() == R.id.btn_confirm) {
            // Sends a logout request.
            UrgencyCallManager.getInstance().postWithCallback(261, this);
        } else if (view.getId() == R.id.ll_about_us) {

            // The About screen shows the version and runs the update check.
            intent = new Intent(this, UI_AboutUsActivity.class);
        }

        // Only branches that set an intent navigate; logout and confirm start nothing here.
        if (intent != null) startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle state) {

        super.onCreate(state);

        // The layout must be set before setTitleRes, which looks up R.id.title in it.
        setContentView(R.layout.activity_ui_setting);
        setTitleRes(R.string.at_title_setting);

        nickNameText = (TextView) findViewById(R.id.tv_display_name);
        // Shows the cached nickname now; a successful 293 result refreshes it again.
        refreshNickName();

        ((TextView) findViewById(R.id.tv_username)).setText(MySelfInfo.getInst().getUid());

        userRegionLayout = findViewById(R.id.rl_user_region);

        urgencyContactLayout = findViewById(R.id.ll_urgency_contact);
        serviceContactLayout = findViewById(R.id.ll_service_contact);
        historyLayout = findViewById(R.id.ll_history);
        userInfoLayout = findViewById(R.id.ll_user_info);
        aboutUsLayout = findViewById(R.id.ll_about_us);
        logoutButton = (Button) findViewById(R.id.btn_logout);

        // Each row must exist in the layout, as these calls are not null-checked.
        urgencyContactLayout.setOnClickListener(this);
        serviceContactLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        userRegionLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.tv_version_info);
        // Fetches only when no user info is cached.
        if (MySelfInfo.getInst().getUserInfo() == null) {
            // Requests the user info.
            Logger.debug("Get user info.");
            UrgencyCallManager.getInstance().postWithCallback(293, this);
        }
        if (versionText != null) {
            // Update the version info.
            versionText.setText(SysUtil.getVersionInfo(this));
        }

        // WeChat Help
        View weChatHelpView = findViewById(R.id.tv_weixin_help);
        if (weChatHelpView != null) {
            weChatHelpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies a fixed help text labelled "HELPDESK" and confirms with a toast.
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("HELPDESK",
                            "\u793a\u4f8b\u6c42\u52a9\u670d\u52a1\u4e2d\u5fc3"));
                    Toast.makeText(UI_SettingActivity.this, R.string.txt_text_clip_data, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
