/*
 * Logs a user in by phone number and password. The login button accepts input only when the
 * inherited validatePhoneNumber passes and the password is non-empty, then posts message 258 with
 * a UserInfo and shows a loading dialog. The reply comes back to onResult as 258, which hides the
 * dialog and either opens the home screen or toasts a message chosen by the result code. The
 * register and forgot-password links open their screens without keeping them in history.
 */
package com.solrifen.urgencycall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.Logger;
import com.ecguard.soscall.R;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.model.UserInfo;
import com.lib.dialog.widget.LoadingDialog;

public class UI_LoginActivity extends PhoneNumberActivity {

    private EditText passwordInput;
    private Button loginButton;

    private TextView registerText;
    private TextView forgetPasswordText;
    
    @Override
    public void onResult(int what, int arg1, Object data) {
        // Result codes map to messages: 0 opens the home screen, 10083 and 10093 show the
        // no-internet text, 10003 the login_nonexists text, 10005 the wrong-password text, and any
        // other code, e.g. 10042, the generic login error with that number filled in.
        if (what == 258) {
            Logger.d("UI_LoginActivity", "login result = %d", arg1);

            // The dialog is created lazily on the first login click, so it can still be null here.
            if (null != loadingDialog) {
                loadingDialog.hideLoading();
            }

            if (arg1 == 0) {
                Intent intent = new Intent(UI_LoginActivity.this, UI_HomeActivity.class);
                // CLEAR_TOP brings an existing home screen to the top with the screens above it
                // closed, and finish removes the login screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            else if (arg1 == 10083
                    || arg1 == 10093) {
                Toast.makeText(UI_LoginActivity.this, R.string.txt_text_message_no_internet,
                        Toast.LENGTH_SHORT).show();
            }
            else if (arg1 == 10003) {
                Toast.makeText(UI_LoginActivity.this, R.string.txt_text_message_login_nonexists,
                        Toast.LENGTH_LONG).show();
            }
            else if (arg1 == 10005) {
                Toast.makeText(UI_LoginActivity.this,
                        R.string.txt_text_message_login_error_password, Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(UI_LoginActivity.this,
                        getString(R.string.txt_text_message_login_error, "" + arg1),
                        Toast.LENGTH_LONG).show();

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui_login);

        setTitleRes(R.string.btn_text_login_ac);

        phoneText = (EditText) findViewById(R.id.et_username);
        passwordInput = (EditText) findViewById(R.id.et_password);
        countryCodeText = (TextView) findViewById(R.id.tv_region);

        registerText = (TextView) findViewById(R.id.tv_new_register);
        registerText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                
                Intent intent = new Intent(UI_LoginActivity.this, UI_RegisterActivity.class);
                // NO_HISTORY keeps the register screen out of the back stack once the user leaves
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }

        });

        forgetPasswordText = (TextView) findViewById(R.id.tv_forget_password);
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                
                Intent intent = new Intent(UI_LoginActivity.this, UI_RequestResetPwdActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }

        });

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();

                // The phone check runs first; either failure shows the same message and nothing is
                // posted.
                if (validatePhoneNumber() && !TextUtils.isEmpty(password)) {
                    
                    UserInfo user = new UserInfo(phoneNumber, null, password);

                    UrgencyCallManager.getInstance()
                            .postWithData(258, UI_LoginActivity.this,
                                    user);

                    // One dialog is kept and reused across login attempts.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(UI_LoginActivity.this);
                    }

                    loadingDialog.showLoading();

                }
                else {
                    Toast.makeText(UI_LoginActivity.this, R.string.txt_text_message_user_password_null,
                            Toast.LENGTH_LONG).show();
                }

            }
        });
    }
}
