/*
 * Registration screen that collects a phone number, an SMS code, a password typed twice, an ID
 * card number and an address, and posts requests to UrgencyCallManager with this activity as the
 * result callback. The request-code link posts task 263 with the phone number. On success,
 * onResult disables the link and starts a CountdownButton on it. The register button checks the
 * inputs locally, then posts task 257 with a UserInfo. On success, the login screen is started and
 * this activity finishes. phoneNumber, phoneText, countryCodeText, loadingDialog and
 * validatePhoneNumber come from PhoneNumberActivity.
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
import com.lib.dialog.widget.LoadingDialog;
import com.ecguard.soscall.R;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.crypto.CountdownButton;
import com.solrifen.urgencycall.model.UserInfo;

public class UI_RegisterActivity extends PhoneNumberActivity implements View.OnClickListener {
    static final String logTag = UI_RegisterActivity.class.getSimpleName();
    private Button registerButton;
    private EditText passwordInput;
    private EditText passwordConfirmInput;
    private EditText codeInput;
    private EditText idCardInput;
    private EditText addressInput;
    private TextView requestCodeView;
    /**
     * Holds the wall-clock milliseconds of the last successful code request.
     */
    private long lastCodeRequestTime = 0L;


    @Override
    public void onResult(int task, int result, Object param) {
        // Closed before any other handling, so every reply, success or error, ends the waiting
        // state.
        if(this.loadingDialog != null) {
            this.loadingDialog.dismissDialog();
        }

        // A non-zero result only shows a toast chosen by its code and leaves the form as it is.
        // The countdown and the move to login happen only on 0.
        if(result != 0) {
            switch(result) {
                case 10002:
                    Toast.makeText(this, R.string.txt_text_message_user_exists, Toast.LENGTH_SHORT).show();
                    break;
                case 10007:
                    Toast.makeText(this, R.string.txt_text_message_sms_expired, Toast.LENGTH_SHORT).show();
                    break;
                case 10008:
                    Toast.makeText(this, R.string.txt_text_message_sms_send_error, Toast.LENGTH_SHORT).show();
                    break;
                case 10010:
                    Toast.makeText(this, R.string.txt_text_message_sms_dos, Toast.LENGTH_SHORT).show();
                    break;
                case 10083:
                case 10093:
                    Toast.makeText(this, R.string.txt_text_message_no_internet, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, R.string.txt_text_unknown_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            if(task == 263) {
                Logger.logTagged(logTag, "Request code result = %d", result);
                Toast.makeText(this, R.string.txt_toast_sms_message, Toast.LENGTH_LONG).show();
                this.lastCodeRequestTime = System.currentTimeMillis();
                // Disabled first so the link cannot be tapped while the countdown runs.
                this.requestCodeView.setEnabled(false);
                // Arguments are the view, the normal label, a template label, 60 and 1.
                CountdownButton timer = new CountdownButton(this.requestCodeView, this.getString(R.string.txt_req_code), this.getString(R.string.txt_request_code_tmp), 60, 1);
                timer.start();
            }

            if(task == 257) {
                Intent i = new Intent(this, UI_LoginActivity.class);
                // CLEAR_TOP removes the activities above an existing login screen in the task and
                // brings that screen forward.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(i);
                this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_request_code) {
            if(this.validatePhoneNumber()) {
                // The request is posted before the dialog is shown; the reply comes back through
                // onResult, which closes the dialog.
                UrgencyCallManager.getInstance().postWithData(263, this, this.phoneNumber);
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
        } else if(v.getId() == R.id.btn_register) {
            // Password, confirmation, code and ID card are trimmed; the address is kept as typed.
            String password = this.passwordInput.getText().toString().trim();
            String confirmPassword = this.passwordConfirmInput.getText().toString().trim();
            String code = this.codeInput.getText().toString().trim();
            String idCard = this.idCardInput.getText().toString().trim();
            String address = this.addressInput.getText().toString();
            // Checks run in order and stop at the first failure. Example: "12345" fails the length
            // check; "123456" against "123457" fails the match; matching passwords with a valid
            // phone and code "123" get the code-required toast, because the code needs at least 4
            // characters.
            if(password.length() < 6) {
                Toast.makeText(this, R.string.txt_text_message_password_short, Toast.LENGTH_SHORT).show();
            } else if(!password.equals(confirmPassword)) {
                Toast.makeText(this, R.string.txt_text_message_password_not_matched, Toast.LENGTH_SHORT).show();
            } else if(this.validatePhoneNumber() && !TextUtils.isEmpty(code) && code.length() >= 4) {
                if(this.loadingDialog == null) {
                    try {
                        this.loadingDialog = new LoadingDialog(this);
                        this.loadingDialog.setCancelEnabled(true);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                this.loadingDialog.showDialog();
                // The dialog is shown before posting, and onResult closes it when task 257
                // replies.
                UserInfo user = new UserInfo(this.phoneNumber, code, password, idCard, address, 0);
                UrgencyCallManager.getInstance().postWithData(257, this, user);
            } else {
                Toast.makeText(this, R.string.txt_text_message_user_code_required, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ui_register);
        this.setTitleRes(R.string.btn_text_register);
        this.registerButton = (Button)this.findViewById(R.id.btn_register);
        this.requestCodeView = (TextView)this.findViewById(R.id.tv_request_code);
        this.countryCodeText = (TextView)this.findViewById(R.id.tv_region);
        this.registerButton.setOnClickListener(this);
        this.requestCodeView.setOnClickListener(this);
        this.phoneText = (EditText)this.findViewById(R.id.et_username);
        this.codeInput = (EditText)this.findViewById(R.id.et_code);
        this.passwordInput = (EditText)this.findViewById(R.id.et_password);
        this.passwordConfirmInput = (EditText)this.findViewById(R.id.et_password_confirm);
        this.idCardInput = (EditText)this.findViewById(R.id.et_idcard);
        this.addressInput = (EditText)this.findViewById(R.id.et_address);
    }
}
