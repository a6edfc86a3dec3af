/*
 * A ListAdapter that also exposes its items as numbered sections, each with an item count and a
 * header view.
 */
package com.solrifen.urgencycall.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface SectionAdapter extends ListAdapter{

    /**
     * 获取块数
     */
    public int getSectionCount();

    /**
     * 获取块内的item的数量
     */
    public int getItemCountInSection(int section);

    /**
     * 获取指定块的header View信息
     */
    public View getSectionView(int section, View convertView, ViewGroup parent);
}
