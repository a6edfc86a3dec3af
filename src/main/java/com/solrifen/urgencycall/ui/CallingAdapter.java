/*
 * List adapter that shows one row for each CallInfo. getView inflates a row only when none can be
 * recycled and stores a CallingViewHolder as its tag. bindView then fills the name, hides the
 * username, and shows the call's creation time if it has one. It also wires the answer button,
 * which opens the in-call screen for that call unless a call is already busy.
 */
package com.solrifen.urgencycall.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ecguard.soscall.R;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.adapter.BaseArrayAdapter;
import com.solrifen.urgencycall.adapter.OnItemActionListener;
import com.solrifen.urgencycall.adapter.ContactAdapter;
import com.solrifen.urgencycall.model.CallInfo;

import java.util.Date;
import java.util.List;

/**
 * Define an adapter class for looking <code>CallInfo</code> information.
 */
class CallingAdapter extends BaseArrayAdapter<CallInfo> {

    public CallingAdapter(final Context context, final List<CallInfo> objects,
                          final OnItemActionListener itemActionListener) {

        super(context, R.layout.view_item_calling, objects, itemActionListener);
    }

    protected void bindView(final View view, final CallInfo callInfo) {


        // Holder was attached as the tag in getView when the row was inflated.
        final CallingViewHolder vh = (CallingViewHolder) view.getTag();

        // For name.
        final String name = callInfo.getUserName();
        vh.nameText.setText(name);

        // For username.
        vh.usernameText.setVisibility(View.GONE);

        // For date.
        if (callInfo.getCall().getCtdt() != null) {
            // Formatted through ContactAdapter's helpers; the date row is shown explicitly because
            // a recycled row may have it hidden.
            final Date date = callInfo.getCall().getCtdt();
            vh.dateText.setVisibility(View.VISIBLE);
            vh.dateText.setText(ContactAdapter.formatTime(context, ContactAdapter.timeFromDate(date), false));
        } else {
            // Hidden explicitly so a recycled row does not keep an earlier call's date.
            vh.dateText.setVisibility(View.GONE);
        }

        // For answer operation.
        vh.answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While a call is busy the tap does nothing.
                if (!UrgencyCallManager.getInstance().isCallBusy()) {
                    // Implicit intent by action string carrying the call id, resolved by whichever
                    // activity declares this action.
                    Intent intent = new Intent("com.solrifen.urgencycall.action.INCALL");
                    intent.putExtra("call_identity", callInfo.getCall().getCid());

                    // Automatically enter live after interface loaded.
                    intent.putExtra("auto_enter_live", true);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and creates the holder only once per row view; recycled views reuse theirs.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, parent, false);
            convertView.setTag(CallingViewHolder.create(convertView));
        }
        bindView(convertView, getItem(position));
        return convertView;
    }
}
