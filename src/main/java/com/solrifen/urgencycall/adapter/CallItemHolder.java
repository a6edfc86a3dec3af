/*
 * Caches the views of one call row, found once by id, so a recycled row can be refilled without
 * searching its view tree again.
 */
package com.solrifen.urgencycall.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ecguard.soscall.R;

public class CallItemHolder {
    public final TextView callName;
    public final TextView location;
    public final TextView time;
    public final ImageView deleteButton;
    public final View locationLayout;

    public CallItemHolder(TextView callName,TextView location,TextView time,ImageView deleteButton,View locationLayout){
        this.callName=callName;
        this.location=location;
        this.time=time;
        this.deleteButton=deleteButton;
        this.locationLayout=locationLayout;
    }

    /**
     * Each view is cast to its widget type. A layout without one of these ids leaves that field
     * null, and a view of another widget type throws ClassCastException here.
     */
    public static CallItemHolder bind(View view){
        return new CallItemHolder((TextView)view.findViewById(R.id.tv_call_name),
                (TextView)view.findViewById(R.id.tv_display_location),
                (TextView)view.findViewById(R.id.tv_display_time),
                (ImageView)view.findViewById(R.id.iv_delete),
                view.findViewById(R.id.ll_location));
    }

}
