/*
 * Caches the views of one contact-request row: name, username, date, delete button, agree and
 * refuse buttons, their enclosing region and a description. ContactAdapter stores it as the row's
 * tag and switches these views' visibility by status.
 */
package com.solrifen.urgencycall.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ecguard.soscall.R;

public class RequestItemHolder {
    public final TextView name;
    public final TextView username;
    public final TextView date;
    public final ImageButton deleteButton;
    public final Button agreeButton;
    public final Button refuseButton;
    /**
     * A container view whose visibility hides or shows both answer buttons together.
     */
    public final View buttonRegion;
    public final TextView description;


    public RequestItemHolder(TextView name,TextView username, TextView date,ImageButton deleteButton,Button agreeButton,Button refuseButton, View buttonRegion,TextView description){
        this.name=name;
        this.username=username;
        this.date=date;
        this.deleteButton =deleteButton;
        this.agreeButton =agreeButton;
        this.refuseButton=refuseButton;
        this.buttonRegion=buttonRegion;
        this.description=description;
    }

    /**
     * Looks up each view once by id and casts it. A missing id leaves its field null, and
     * ContactAdapter would then fail when it first uses that field.
     */
    public static RequestItemHolder bind(View view){
        return new RequestItemHolder((TextView)view.findViewById(R.id.tv_name)
                ,(TextView)view.findViewById(R.id.tv_username)
                ,(TextView)view.findViewById(R.id.tv_date)
                ,(ImageButton)view.findViewById(R.id.ib_delete)
                ,(Button)view.findViewById(R.id.btn_agree)
                ,(Button)view.findViewById(R.id.btn_refuse)
                ,view.findViewById(R.id.ll_button_region)
                ,(TextView)view.findViewById(R.id.tv_desc));
    }
}
