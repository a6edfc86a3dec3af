/*
 * Turns a GroupedListAdapter into a SectionAdapter by sorting its positions into sections by group
 * ID. Every ordinary item and view call passes straight through to the source. Each Section
 * records the first position that carries a group ID and how many positions share that ID. The
 * sections array is built in the constructor and rebuilt by ChangeObserver whenever the source
 * reports a change. The rebuild happens before this adapter notifies its own observers, so they
 * read the new sections.
 */
package com.solrifen.urgencycall.adapter2;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupedAdapter extends BaseAdapter implements SectionAdapter {

    /**
     * Ordered by the first position at which each group ID appears; the whole array is replaced on
     * every rebuild.
     */
    private Section sections[];
    private GroupedListAdapter source;

    public GroupedAdapter(GroupedListAdapter adapter){
        this.source = adapter;
        source.registerDataSetObserver(new ChangeObserver());
        sections = buildSections(adapter);
    }

    @Override
    public int getSectionCount(){
        return sections.length;
    }

    @Override
    public int getItemCountInSection(int section){
        return sections[section].getCount();
    }

    @Override
    public View getSectionView(int section, View convertView, ViewGroup parent){
        // The source draws the header from the section's first item position, so getGroupView
        // receives an item index, not a section index.
        return source.getGroupView(sections[section].getPosition(), convertView, parent);
    }

    /**
     * 将adapter中的数据分组，每组拥有相同的组ID
     */
    protected Section[] buildSections(GroupedListAdapter adapter){
        HashMap<Long,Section> byGroupId = new HashMap<Long,Section>();
        ArrayList<Section> sections = new ArrayList<Section>();

        //循环每一项数据
        for(int i=0; i<adapter.getCount(); i++){

            long groupId = adapter.getGroupId(i);
            //是否已经缓存对应groupId的组
            Section sec = byGroupId.get(groupId);
            //没找到对应的组信息，创建一个组
            if(sec==null){
                sec = new Section(i);
                sections.add(sec);
            }
            //数据+1
            sec.increment();
            byGroupId.put(groupId, sec);
        }
        // An empty source yields an empty array, so getSectionCount returns 0.
        return sections.toArray(new Section[sections.size()]);
    }

    @Override
    public int getCount(){
        return source.getCount();
    }

    @Override
    public Object getItem(int position){
        return source.getItem(position);
    }

    @Override
    public long getItemId(int position){
        return source.getItemId(position);
    }

    @Override
    public int getItemViewType(int position){
        return source.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        return source.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount(){
        return source.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds(){
        return source.hasStableIds();
    }

    private class Section {

        private int position;
        private int count;

        public Section(int position) {
            this.position = position;
            this.count = 0;
        }

        public int getCount() {
            return count;
        }

        public int getPosition() {
            return position;
        }

        public void increment() {
            count++;
        }
    }

    private final class ChangeObserver extends DataSetObserver{
        @Override
        public void onChanged(){
            // Rebuilding before notifying lets observers that query section counts see the new
            // grouping.
            sections = buildSections(source);
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated(){
            sections = buildSections(source);
            notifyDataSetInvalidated();
        }
    }
}
