/*
 * Sends a contact request for a phone number, typed in or picked from the system contacts, with an
 * optional remark name. The request button posts task 264 with the number and remark. On success,
 * onResult posts task 265 with a CustomMsgInfo addressed to that number, and the screen finishes
 * when the reply to 265 arrives. Result 10003 opens a confirm dialog; confirming posts 297 with
 * the number and finishes. Picking a contact first asks for READ_CONTACTS if needed, and
 * onActivityResult fills the number and name fields from the chosen contact.
 */
package com.solrifen.urgencycall.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.Logger;
import com.ecguard.soscall.R;
import com.solrifen.urgencycall.ConversationKind;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.model.CustomMsgInfo;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.solrifen.urgencycall.store.SharedPrefsStore;

public class UI_RequestContact extends PhoneNumberActivity implements View.OnClickListener, UrgencyCallManager.ResultCallback
{
    private EditText contactInput;
    private EditText remarkNameInput;
    private Button requestButton;
    private View buttonRegion;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Built on the first 10003 result and reused after that.
     */
    private MessageDialog contactDialog;

    @Override
    public void onResult(int task, int result, Object param) {
        // Task 265 finishes the screen whatever its result, so the screen closes once the message
        // send replies.
        if(task == 265) {
            Logger.logTagged("UI_RequestContact", "send message result = %d, %s", result, param);
            this.finish();
        } else {
            // Replies to any other task, such as the 297 posted with no callback, are ignored.
            if(task != 264) {
                return;
            }

            Logger.logTagged("UI_RequestContact", "contact request result = %d, %s", result, param);
            int tips;
            if(result == 0) {
                // The follow-up message goes to the same number just requested, with type 4097 and
                // an empty body.
                CustomMsgInfo msg = new CustomMsgInfo(ConversationKind.C2C_TYPE, this.phoneNumber, 4097, "");
                UrgencyCallManager.getInstance().postWithData(265, this, msg);
                Toast.makeText(this, R.string.txt_text_message_request_contact, Toast.LENGTH_SHORT).show();
            } else if(result == 10003) {
                if(this.contactDialog == null) {
                    this.contactDialog = new MessageDialog(this);
                    this.contactDialog.setTitle(this.getString(R.string.txt_dialog_title_tips));
                    this.contactDialog.setConfirmListener(this);
                    this.contactDialog.setContent(this.getString(R.string.txt_dialog_contact_nonregister));
                }

                this.contactDialog.showDialog();
            } else {
                // Result 10013 also finishes the screen. The toast uses the application context,
                // so it is not tied to this activity while it finishes.
                if(result == 10012) {
                    tips = R.string.txt_text_contact_already_requested;
                } else if(result == 10013) {
                    tips = R.string.txt_text_contact_max;
                    this.finish();
                } else {
                    tips = R.string.txt_text_unknown_error;
                }

                Toast.makeText(this.getApplicationContext(), tips, Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    protected void handlePermissionResult(String[] permissions, int[] grantResults) {
        // Runs after the permission prompt. It opens the picker only if READ_CONTACTS was granted,
        // so it continues where onClick stopped.
        if(this.hasPermission(Manifest.permission.READ_CONTACTS)) {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            this.startActivityForResult(contactPickerIntent, 1);
        } else {
            Toast.makeText(this, R.string.txt_text_message_contacts_permission, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the contact picker.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            try {
                // The cursor from managedQuery is managed by the activity, which is why only the
                // phones cursor is closed here.
                Cursor cursor = this.managedQuery(data.getData(), null, null, null, null);
                if(cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex("display_name"));
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String number = "";
                    // Looks up the picked contact's phone rows by its _id. Only the first row's
                    // data1, the number column, is used. Example: a contact with a mobile and a
                    // work number fills in whichever row comes first.
                    Cursor phones = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id=?", new String[]{id}, null);
                    if(phones != null && phones.moveToFirst()) {
                        if(TextUtils.isEmpty(name)) {
                            name = phones.getString(phones.getColumnIndex("display_name"));
                        }

                        number = phones.getString(phones.getColumnIndex("data1"));
                    }

                    if(phones != null && !phones.isClosed()) {
                        phones.close();
                    }

                    // If the contact has no phone rows, the number field is set to an empty
                    // string.
                    this.contactInput.setText(number);
                    this.remarkNameInput.setText(name);
                    Logger.logTagged("UI_RequestContact", "name = %s, number = %s", name, number);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_request) {
            if(!this.validatePhoneNumber()) {
                Toast.makeText(this, R.string.txt_text_message_contact_mobile, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Keyboard hiding is best effort; any error, such as having no focused view,
                    // is swallowed so the request still goes out.
                    if(imm.isActive()) {
                        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    // ignored
                }

                // A user cannot request themselves. The number is compared with the logged-in uid,
                // and the field is cleared on a match.
                if(this.phoneNumber.equals(MySelfInfo.getInst().getUid())) {
                    Toast.makeText(this, R.string.txt_message_not_request_self, Toast.LENGTH_SHORT).show();
                    this.phoneText.setText("");
                } else {
                    // AuthCredentials carries the number and the trimmed remark name as the data
                    // for task 264.
                    SharedPrefsStore.AuthCredentials auth = new SharedPrefsStore.AuthCredentials(this.phoneNumber, this.remarkNameInput.getText().toString().trim());
                    UrgencyCallManager.getInstance().postWithData(264, this, auth);
                }
            }
        } else if(v.getId() == R.id.btn_cancel) {
            this.finish();
        } else if(v.getId() == R.id.btn_confirm) {
            this.contactDialog.dismissDialog();
            // Posted with a null callback, so no reply reaches onResult; the screen finishes at
            // once.
            UrgencyCallManager.getInstance().postWithData(297, null, this.phoneNumber);
            this.finish();
        } else if(v.getId() == R.id.ib_add_sys_contact) {
            if(this.hasPermission(Manifest.permission.READ_CONTACTS)) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                this.startActivityForResult(intent, 1);
            } else {
                // The answer comes back through handlePermissionResult, which opens the picker if
                // granted.
                this.askPermissions(new String[]{Manifest.permission.READ_CONTACTS});
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ui_request_contact);
        this.setTitleRes(R.string.at_title_request_contact);
        this.countryCodeText = (TextView)this.findViewById(R.id.tv_region);
        this.contactInput = (EditText)this.findViewById(R.id.et_contact);
        this.remarkNameInput = (EditText)this.findViewById(R.id.et_remark_name);
        // Aliased so that validatePhoneNumber in PhoneNumberActivity reads the contact field.
        this.phoneText = this.contactInput;
        this.requestButton = (Button)this.findViewById(R.id.btn_request);
        this.requestButton.setOnClickListener(this);
        this.buttonRegion = this.findViewById(R.id.ll_button_region);
        this.cancelButton = (Button)this.findViewById(R.id.btn_cancel);
        this.confirmButton = (Button)this.findViewById(R.id.btn_confirm);
        this.cancelButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.findViewById(R.id.ib_add_sys_contact).setOnClickListener(this);
    }


}
