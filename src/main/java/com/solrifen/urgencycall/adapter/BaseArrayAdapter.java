/*
 * Base for list adapters that keeps the context, an inflater from the context's layout-inflater
 * service, the row layout id and an action listener, so subclasses can inflate and fill their own
 * rows.
 */
package com.solrifen.urgencycall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class BaseArrayAdapter<D> extends ArrayAdapter<D> {
    protected Context  context;
    protected LayoutInflater inflater;
    protected int itemLayoutId;
    protected OnItemActionListener listener;

    public BaseArrayAdapter(Context context,int layoutId,List<D> list,OnItemActionListener listener){
        super(context,layoutId,list);
        this.context=context;
        this.listener=listener;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Subclasses inflate this id for each new row.
        itemLayoutId=layoutId;
    }

}
