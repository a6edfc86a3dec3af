/*
 * Shows the user's nickname, ID card and address from MySelfInfo and lets one field be edited at a
 * time. Tapping a row opens UI_UserInfoEditActivity for a result with edit type 0, 1 or 2.
 * onActivityResult then builds editedInfo with that one field and posts it under request 294. On
 * success onResult copies the set fields into the cached userInfo, saves it and redisplays. The
 * reset-password row opens its own screen.
 */
package com.solrifen.urgencycall.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.Logger;
import com.ecguard.soscall.R;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.solrifen.urgencycall.model.UserInfo;

public class UI_UserInfoActivity extends BaseActivity implements View.OnClickListener, UrgencyCallManager.ResultCallback {

    /**
     * userInfo is what MySelfInfo returned at the last load; editedInfo holds the pending change
     * until the 294 result arrives.
     */
    private UserInfo userInfo, editedInfo;
    private TextView nickNameText, idCardText, addressText;
    private View nickNameLayout, idCardLayout, addressLayout, resetPasswordLayout;

    private void loadUserInfo() {

        // With no cached user info the text views keep their layout text.
        userInfo = MySelfInfo.getInst().getUserInfo();
        if (userInfo != null) {
            nickNameText.setText(userInfo.getUname());
            idCardText.setText(userInfo.getIdcard());
            addressText.setText(userInfo.getAddr());
        }
    }

    /**
     * Copies each field the edit set; fields still null in editedInfo leave userInfo's value, then
     * saveUserInfo persists the result.
     */
    private void applyUserInfoUpdate() {

        if (editedInfo.getAddr() != null) userInfo.setAddr(editedInfo.getAddr());
        if (editedInfo.getIdcard() != null) userInfo.setIdcard(editedInfo.getIdcard());
        if (editedInfo.getUname() != null) userInfo.setUname(editedInfo.getUname());

        UrgencyCallManager.getInstance().saveUserInfo();
    }

    @Override
    public void onResult(int requestCode, int errCode, Object params) {

        // Only the update request is handled; other codes are ignored.
        if (requestCode == 294) {
            if (errCode == 0) {
                applyUserInfoUpdate();
                // Reloads so the screen shows the updated value.
                loadUserInfo();
            } else {
                Logger.error("UserInfo", "update user info error = %d", errCode);
                Toast.makeText(UI_UserInfoActivity.this, R.string.txt_text_unknown_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1001 matches the request code used in onClick; a cancelled or empty result is ignored.
        if (requestCode == 1001) {

            if (resultCode == Activity.RESULT_OK && data != null) {

                // A missing type defaults to 0, the nickname.
                final int editType = data.getIntExtra("extra_user_edit_type", 0);
                final String extraText = data.getStringExtra("TEXT");

                // Carries uid, sig and current gender plus the one edited field. Example: type 2
                // with text "New Street 5" sets only the address.
                editedInfo = new UserInfo(MySelfInfo.getInst().getUid(), MySelfInfo.getInst().getUserSig());
                // userInfo is non-null here because onClick opens the editor only when it exists.
                editedInfo.setGender(userInfo.getGender());
                if (editType == 0) editedInfo.setUname(extraText);
                else if (editType == 1) editedInfo.setIdcard(extraText);
                else if (editType == 2) editedInfo.setAddr(extraText);

                UrgencyCallManager.getInstance().postWithData(294, this, editedInfo);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Opened with NO_HISTORY so it leaves the back stack once left.
        if (view.getId() == R.id.ll_reset_password) {

            final Intent intent = new Intent(this, UI_RequestResetPwdActivity.class);
            intent.putExtra("extra_reset_password_login", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } else {
            // The nickname row, like any unmatched view, maps to type 0.
            int editType = 0;
            if (view.getId() == R.id.ll_id_card) editType = 1;
            else if (view.getId() == R.id.ll_address) editType = 2;

            // Without cached user info a toast is shown instead of the editor.
            if (userInfo != null) {
                Intent intent = new Intent(this, UI_UserInfoEditActivity.class);
                intent.putExtra("extra_user_edit_type", editType);
                startActivityForResult(intent, 1001);
            } else {

                Toast.makeText(UI_UserInfoActivity.this, R.string.txt_text_message_user_info_nonexists, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle state) {

        super.onCreate(state);

        setContentView(R.layout.activity_ui_user_info);
        setTitleRes(R.string.txt_title_user_info);

        nickNameLayout = findViewById(R.id.ll_nickname);
        idCardLayout = findViewById(R.id.ll_id_card);
        addressLayout = findViewById(R.id.ll_address);
        nickNameLayout.setOnClickListener(this);
        idCardLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        resetPasswordLayout = findViewById(R.id.ll_reset_password);
        resetPasswordLayout.setOnClickListener(this);

        nickNameText = (TextView) findViewById(R.id.tv_nick_name);
        idCardText = (TextView) findViewById(R.id.tv_id_card);
        addressText = (TextView) findViewById(R.id.tv_address);

        // Runs after the text views are found, which it writes to.
        loadUserInfo();
    }
}
