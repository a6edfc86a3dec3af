/*
 * Adapts any ListAdapter to SectionAdapter without sections: the section count and the per-section
 * count are 0, and getSectionView gives no header view. Item calls forward to the wrapped adapter.
 * An inner observer relays the wrapped adapter's change and invalidation notices to this adapter's
 * own observers.
 */
package com.solrifen.urgencycall.adapter2;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class WrappedSectionAdapter extends BaseAdapter implements SectionAdapter{

    private ListAdapter wrapped;

    /**
     * 内层adapter(wrapped)数据变化时,通知外层adapter
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public WrappedSectionAdapter(ListAdapter wrapped){
        this.wrapped = wrapped;
        if(wrapped!=null){
            this.wrapped.registerDataSetObserver(observer);
        }
    }

    public int getSectionCount() {
        return 0;
    }

    public int getItemCountInSection(int i) {
        return 0;
    }

    public View getSectionView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public int getCount() {
        // With no wrapped adapter this reports zero items, and getItem returns null.
        return wrapped==null ? 0 : wrapped.getCount();
    }

    @Override
    public Object getItem(int i) {
        return wrapped==null ? null : wrapped.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        return wrapped.getItemId(i);
    }

    @Override
    public int getItemViewType(int i) {
        return wrapped.getItemViewType(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return wrapped.getView(i, view, viewGroup);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }
}
