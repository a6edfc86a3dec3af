/*
 * Password reset screen that collects a phone number, an SMS code and a new password typed twice.
 * Requesting a code posts task 263 with the number and argument 2; success disables the link and
 * starts a CountdownButton on it. The reset button validates locally and posts task 283 with a
 * UserInfo, and the activity finishes when 283 succeeds. When started with
 * extra_reset_password_login set to true, the phone field is filled with the current user's id and
 * locked.
 */
package com.solrifen.urgencycall.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.Logger;
import com.lib.dialog.widget.LoadingDialog;
import com.ecguard.soscall.R;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.crypto.CountdownButton;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.solrifen.urgencycall.model.UserInfo;

public class UI_RequestResetPwdActivity extends PhoneNumberActivity implements View.OnClickListener {
    private Button resetButton;
    private EditText passwordInput;
    private EditText passwordConfirmInput;
    private EditText codeInput;
    private TextView requestCodeView;
    private long lastCodeRequestTime = 0L;

    @Override
    public void onResult(int task, int result, Object param) {
        // For either task, 10083 and 10093 show the no-internet message and any other non-zero
        // code shows the unknown-error message.
        if(result != 0) {
            switch(result) {
                case 10083:
                case 10093:
                    Toast.makeText(this, R.string.txt_text_message_no_internet, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, R.string.txt_text_unknown_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            if(task == 263) {
                if(this.loadingDialog != null) {
                    this.loadingDialog.dismissDialog();
                }

                Toast.makeText(this, R.string.txt_toast_sms_message, Toast.LENGTH_LONG).show();
                this.lastCodeRequestTime = System.currentTimeMillis();
                // Disabled before the countdown starts, so the link cannot send another request
                // while it runs.
                this.requestCodeView.setEnabled(false);
                CountdownButton timer = new CountdownButton(this.requestCodeView, this.getString(R.string.txt_req_code), this.getString(R.string.txt_request_code_tmp), 60, 1);
                timer.start();
            }

            if(task == 283) {
                this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_request_code) {
            if(this.validatePhoneNumber()) {
                // Unlike registration, this passes the extra argument 2 with task 263.
                UrgencyCallManager.getInstance().postWithDataAndArg(263, this, this.phoneNumber, 2);
                if(this.loadingDialog == null) {
                    try {
                        this.loadingDialog = new LoadingDialog(this);
                        this.loadingDialog.setCancelEnabled(true);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                this.loadingDialog.showDialog();
            } else {
                Toast.makeText(this, R.string.txt_text_message_contact_mobile, Toast.LENGTH_LONG).show();
            }
        } else if(v.getId() == R.id.btn_reset) {
            String password = this.passwordInput.getText().toString().trim();
            String confirmPassword = this.passwordConfirmInput.getText().toString().trim();
            String code = this.codeInput.getText().toString().trim();
            // Same check order as registration: length of at least 6, then a match, then a valid
            // phone and a code of at least 4 characters; the first failure shows its toast and
            // nothing is posted.
            if(password.length() < 6) {
                Toast.makeText(this, R.string.txt_text_message_password_short, Toast.LENGTH_SHORT).show();
            } else if(!password.equals(confirmPassword)) {
                Toast.makeText(this, R.string.txt_text_message_password_not_matched, Toast.LENGTH_SHORT).show();
            } else if(this.validatePhoneNumber() && !TextUtils.isEmpty(code) && code.length() >= 4) {
                // The three-argument UserInfo carries only the number, code and new password.
                UserInfo user = new UserInfo(this.phoneNumber, code, password);
                UrgencyCallManager.getInstance().postWithData(283, this, user);
            } else {
                Toast.makeText(this, R.string.txt_text_message_user_code_required, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ui_request_reset_pwd);
        this.setTitleRes(R.string.txt_title_reset_password);
        this.resetButton = (Button)this.findViewById(R.id.btn_reset);
        this.requestCodeView = (TextView)this.findViewById(R.id.tv_request_code);
        this.countryCodeText = (TextView)this.findViewById(R.id.tv_region);
        this.resetButton.setOnClickListener(this);
        this.requestCodeView.setOnClickListener(this);
        this.phoneText = (EditText)this.findViewById(R.id.et_username);
        this.codeInput = (EditText)this.findViewById(R.id.et_code);
        this.passwordInput = (EditText)this.findViewById(R.id.et_password);
        this.passwordConfirmInput = (EditText)this.findViewById(R.id.et_password_confirm);
        // The extra defaults to false. When true, both the phone and country fields are disabled,
        // so the reset can only target the logged-in uid.
        if(this.getIntent().getBooleanExtra("extra_reset_password_login", false)) {
            this.setPhoneNumber(MySelfInfo.getInst().getUid());
            this.phoneText.setEnabled(false);
            this.countryCodeText.setEnabled(false);
        }

    }
}
