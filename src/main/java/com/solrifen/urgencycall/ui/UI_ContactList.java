/*
 * Contact list for either urgency contacts or server contacts, chosen by the contact_type extra
 * (default true) and bound in onStart from CallDataCache through a ContactAdapter. The adapter
 * reports row actions to onDelete and onAnswer, which store selectedContact and either post a
 * request at once or open a shared confirm dialog; the dialog's confirm click comes back through
 * onClick, where deleteAction picks the request. Requests go to UrgencyCallManager with this as
 * callback. On success onResult redraws the list, updates the add footer and messages the contact;
 * on 10012 it posts 277. For urgency contacts an add footer shows while fewer than three contacts
 * are online.
 */
package com.solrifen.urgencycall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.common.util.Logger;
import com.ecguard.soscall.R;
import com.solrifen.dao.Contact;
import com.solrifen.model.Model;
import com.solrifen.urgencycall.ConversationKind;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.adapter.ContactAdapter;
import com.solrifen.urgencycall.adapter.OnItemActionListener;
import com.solrifen.urgencycall.model.CustomMsgInfo;
import com.solrifen.urgencycall.store.CallDataCache;

import java.util.List;

/**
 * 紧急联系人列表
 */
public class UI_ContactList extends BaseActivity implements View.OnClickListener, OnItemActionListener, UrgencyCallManager.ResultCallback {
    private ContactAdapter contactAdapter;
    private ListView contactListView;

    private View footerAddView;
    private View emptyView;

    /**
     * True lists urgency contacts with the add footer; false lists extra contacts with the empty
     * view.
     */
    private boolean urgencyContactType = true;
    /**
     * Tracks whether the footer is attached so it is added or removed only once per change.
     */
    private boolean footerAdded = false;

    private MessageDialog confirmDialog;
    /**
     * Chooses what confirm sends: true posts 279 with a new status, false posts 278 with argument
     * 2.
     */
    private boolean deleteAction = true;

    /**
     * Set by onDelete and onAnswer, then read by the confirm click, onResult logging and
     * sendContactMessage.
     */
    private Contact selectedContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui_contact_list);
        emptyView = findViewById(R.id.ll_empty);
        contactListView = (ListView) findViewById(android.R.id.list);
        if (getIntent() != null && getIntent().getExtras() != null) {
            urgencyContactType = getIntent().getExtras().getBoolean("contact_type", true);
        }
        // Only the server-contact list gets the empty view; the urgency list relies on the add
        // footer.
        if (!urgencyContactType && emptyView != null) {
            contactListView.setEmptyView(emptyView);
        }


        setTitleRes(urgencyContactType ? R.string.txt_title_urgency_contact : R.string.txt_title_server_contact);
    }

    // 将联系人状态的变更以消息通知对方
    private int sendContactMessage(int action) {
        // Returns 10081 when no contact is selected, otherwise 0.
        int errorCode = 0;
        if (selectedContact == null) {
            errorCode = 10081;
        } else {
            int commandID = 0, status = selectedContact.getStatus();
            String arg = "";
            // 278 sends command 4098 with "0" when status is 1, else "1"; 279 sends 4099 with "0"
            // when status is 3, else "1"; other codes such as 277 send nothing.
            if (action == 278) {
                commandID = 4098;
                arg = status == 1 ? "0" : "1";
            } else if (action == 279) {
                commandID = 4099;
                arg = status == 3 ? "0" : "1";
            }
            if (commandID > 0) {
                CustomMsgInfo content = new CustomMsgInfo(ConversationKind.C2C_TYPE, selectedContact.getContactId(), commandID, arg);
                // Posted as request 265 with no callback, as a C2C message to the contact's id.
                UrgencyCallManager.getInstance().postWithData(265, null, content);
            }
        }
        return errorCode;
    }

    private void updateAddFooter() {
        // Added below three online contacts and removed at three or more: e.g. 2 online attaches
        // it, and a third coming online removes it.
        if (urgencyContactType && !footerAdded && CallDataCache.getInstance().countOnlineContacts() < 3) {
            footerAdded = true;
            if (footerAddView == null) {
                // Inflated once and reused; onClick treats any clicked view with no id as this
                // footer.
                footerAddView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contact_item_add, null, false);
                footerAddView.setOnClickListener(this);
            }
            contactListView.addFooterView(footerAddView);
        } else if (urgencyContactType && footerAdded && CallDataCache.getInstance().countOnlineContacts() >= 3) {
            footerAdded = false;
            if (footerAddView != null) {
                contactListView.removeFooterView(footerAddView);
            }
        }
    }

    @Override
    public void onResult(int what, int resultCode, Object data) {
        Logger.log("UI_ContactList", "post result = %d, new status = %d", resultCode, selectedContact == null ? 0 : selectedContact.getStatus());
        // Footer is re-evaluated only after 279 or 277 replies.
        if (resultCode == 0) {
            contactAdapter.notifyDataSetChanged();
            if (what == 279 || what == 277) {
                updateAddFooter();
            }

            sendContactMessage(what);
        } else if (resultCode == 10012) {
            // Posts 277 with 0 for urgency contacts or 1 for server contacts; its reply returns
            // here.
            UrgencyCallManager.getInstance().postWithDataAndArg(277, this, null,
                    urgencyContactType ? 0 : 1);
        } else {
            Toast.makeText(this, R.string.txt_text_unknown_error, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onDelete(int position, Model obj) {
        // Created once and shared with onAnswer; title and listener are set once and the content
        // each time.
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog(UI_ContactList.this);
            confirmDialog.setTitle(getString(R.string.txt_dialog_title_tips));
            confirmDialog.setConfirmListener(this);
        }
        confirmDialog.setContent(getString(R.string.txt_dialog_contact_delete));
        deleteAction = true;
        selectedContact = (Contact) obj;
        confirmDialog.showDialog();
    }

    @Override
    public void onAnswer(int position, Model obj, boolean online) {
        selectedContact = (Contact) obj;
        // Online contacts get 278 with argument 1 at once; offline ones need confirm, which posts
        // 278 with argument 2.
        if (online) {
            UrgencyCallManager.getInstance().postWithDataAndArg(278, this, selectedContact.getCtid(), 1);
        } else {
            if (confirmDialog == null) {
                confirmDialog = new MessageDialog(UI_ContactList.this);
                confirmDialog.setTitle(getString(R.string.txt_dialog_title_tips));
                confirmDialog.setConfirmListener(this);
            }
            confirmDialog.setContent(getString(R.string.txt_dialog_contact_cancel));
            deleteAction = false;
            confirmDialog.showDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add footer is expected to have no id.
        if (v != null && v.getId() == View.NO_ID) {
            Intent intent = new Intent(this, UI_RequestContact.class);
            startActivity(intent);
        } else if (v != null && v.getId() == R.id.btn_confirm) {
            // dialog中点击确定
            confirmDialog.dismissDialog();
            if (deleteAction) {
                // Status 3 or 4 becomes 5; otherwise 3 for urgency or 4 for server, e.g. an
                // urgency contact at 1 becomes 3 and a server contact at 3 becomes 5.
                int status = (selectedContact.getStatus() == 4
                        || selectedContact.getStatus() == 3) ? 5 : urgencyContactType ? 3 : 4;
                // The last argument is the list type, 0 for urgency and 1 for server.
                UrgencyCallManager.getInstance().postCommand(279, this, selectedContact.getCtid(),
                        status, urgencyContactType ? 0 : 1);
            } else {
                UrgencyCallManager.getInstance().postWithDataAndArg(278, this, selectedContact.getCtid(), 2);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on each start so the list shows current cache contents after returning from
        // UI_RequestContact.
        List<Contact> contacts = urgencyContactType ? CallDataCache.getInstance().getContacts() : CallDataCache.getInstance().getExtraContacts();
        contactAdapter = new ContactAdapter(this, R.layout.contact_item, contacts, this);
        contactListView.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
        updateAddFooter();
    }
}
