/*
 * A ListAdapter that also gives each position a group ID and can draw a group header for it.
 */
package com.solrifen.urgencycall.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface GroupedListAdapter extends ListAdapter{

    public long getGroupId(int position);

    public View getGroupView(int position, View row, ViewGroup parent);
}
