/*
 * Caches the four child views of a calling-list row, so the adapter looks them up once per
 * inflated row rather than on every bind.
 */
package com.solrifen.urgencycall.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ecguard.soscall.R;

/**
 * Defines an view holder for UI control.
 */
class CallingViewHolder {

    public final TextView nameText;
    public final TextView usernameText;
    public final TextView dateText;
    public final Button answerButton;

    public CallingViewHolder(final TextView nameText,
                             final TextView usernameText, final TextView dateText,
                             final Button answerButton) {

        this.nameText = nameText;
        this.usernameText = usernameText;
        this.dateText = dateText;
        this.answerButton = answerButton;
    }

    /**
     * Each view is found by its layout ID; an ID absent from the row layout leaves that field
     * null.
     */
    public static CallingViewHolder create(View view) {

        return new CallingViewHolder((TextView) view.findViewById(R.id.tv_name),
                (TextView) view.findViewById(R.id.tv_username),
                (TextView) view.findViewById(R.id.tv_date),
                (Button) view.findViewById(R.id.btn_answer_call));
    }
}
