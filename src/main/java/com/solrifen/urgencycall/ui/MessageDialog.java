/*
 * Message dialog built on BaseDialog from three inflated sections: title, content and buttons.
 * Setters may run before the views exist. setTitle, setContent, setConfirmListener and
 * alignContentLeft store their value in a field and update the view only if it is already built,
 * and the create methods apply the stored values when inflating. setConfirmText and setCancelText
 * store nothing, so they take effect only after the buttons exist.
 */
package com.solrifen.urgencycall.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ecguard.soscall.R;
import com.lib.dialog.base.BaseDialog;

public class MessageDialog extends BaseDialog {

    /**
     * Values held until the title and content views are created.
     */
    protected String titleString, contentString;
    protected TextView contentText, titleText;
    protected Button confirmButton, cancelButton;
    protected View.OnClickListener confirmListener;
    protected boolean alignLeft;

    public MessageDialog(Context context) {

        super(context);
    }

    @Override
    protected View createTitleView() {

        View view = LayoutInflater.from(this.context).inflate(R.layout.view_dialog_title, null);

        titleText = (TextView) view.findViewById(R.id.tv_title);
        // An empty stored title leaves the layout's own text.
        if (!TextUtils.isEmpty(titleString)) titleText.setText(titleString);

        return view;
    }

    public void setConfirmListener(View.OnClickListener l) {

        // Stored so a later createButtonsView can attach it; applied at once if the buttons
        // already exist.
        this.confirmListener = l;
        if (confirmButton != null) confirmButton.setOnClickListener(l);
    }

    public void setTitle(String value) {

        if (titleText != null) titleText.setText(value);
        this.titleString = value;
    }

    @Override
    protected View createContentView() {

        View view = LayoutInflater.from(this.context).inflate(R.layout.view_dialog_content, null);

        contentText = (TextView) view.findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(contentString)) contentText.setText(contentString);
        // Applies a left alignment requested before the content view existed.
        if (alignLeft) contentText.setGravity(Gravity.LEFT);

        return view;
    }

    public void setContent(String value) {

        if (contentText != null) contentText.setText(value);
        this.contentString = value;
    }

    @Override
    protected View createButtonsView() {

        View view = LayoutInflater.from(this.context).inflate(R.layout.view_dialog_buttons, null);

        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        // Dismisses, then also passes the click to confirmListener with the cancel button as view;
        // a listener that checks the id, as UI_SettingActivity does with btn_confirm, can tell the
        // two apart.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismissDialog();
                if (confirmListener != null) confirmListener.onClick(view);
            }
        });
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        // Confirm has no built-in dismiss; that is left to the listener.
        if (confirmListener != null) confirmButton.setOnClickListener(confirmListener);

        return view;
    }

    /**
     * Null or empty text hides the button; before the buttons exist the call has no effect.
     */
    public void setConfirmText(String value) {

        if (confirmButton != null) {
            if (TextUtils.isEmpty(value)) confirmButton.setVisibility(View.GONE);
            else {
                confirmButton.setText(value);
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCancelText(String value) {

        if (cancelButton != null) {
            if (TextUtils.isEmpty(value)) cancelButton.setVisibility(View.GONE);
            else {
                cancelButton.setText(value);
                cancelButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Remembered in alignLeft, so it works both before and after the content view is created.
     */
    public void alignContentLeft() {

        if (contentText != null) contentText.setGravity(Gravity.LEFT);
        this.alignLeft = true;
    }
}
