/*
 * Flattens the wrapped adapter into an int array of grid cells and gives the GridView an inner
 * BaseAdapter that reads through it. Each cell holds an adapter position, an empty filler, or a
 * section header. The array is rebuilt whenever the wrapped adapter reports a change, and whenever
 * measuring yields a new column count, because where headers and fillers fall depends on that
 * count. Header cells measure to the grid's inner width. Fillers copy the height of their row's
 * first cell, which getView records while binding.
 */
package com.solrifen.urgencycall.adapter2;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that starts each section of its adapter on a new row, under the section's header view
 * spanning the grid's width. Item clicks report the position in the adapter that was set.
 */
public class StickyHeaderGridView extends GridView {

    /**
     * Set by setAdapter. The inner adapter and buildCells dereference it, so the grid adapter must
     * not be queried before an adapter is set.
     */
    private SectionAdapter sections;
    /**
     * Kept at least 1, so the modulo in fillRow and getView never divides by zero.
     */
    private int columns = 1;
    // grid cell -> adapter position; -1 is an empty filler cell, -2 - s the header of section s
    private int[] cells = new int[0];
    /**
     * The view bound most recently for a first-column cell. Fillers later in the same row point to
     * it, which relies on GridView binding a row's first cell before the rest of that row.
     */
    private View rowHead;

    /**
     * The adapter actually handed to GridView. Its positions are cell indexes, which cells
     * translates into the wrapped adapter's positions.
     */
    private final BaseAdapter gridAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return cells.length;
        }

        @Override
        public Object getItem(int position) {
            return cells[position] >= 0 ? sections.getItem(cells[position]) : null;
        }

        @Override
        public long getItemId(int position) {
            return cells[position] >= 0 ? sections.getItemId(cells[position]) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header and filler cells report disabled, so not every cell is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return cells[position] >= 0 && sections.isEnabled(cells[position]);
        }

        @Override
        public int getViewTypeCount() {
            // Two extra view types are added so GridView recycles headers only into headers and
            // fillers only into fillers.
            return sections.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = cells[position];
            if (cell >= 0) {
                return sections.getItemViewType(cell);
            }
            // With 3 wrapped view types, a header cell gets type 3 and a filler gets type 4.
            return sections.getViewTypeCount() + (cell == -1 ? 1 : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = cells[position];
            View view;
            if (cell >= 0) {
                view = sections.getView(cell, convertView, parent);
            } else if (cell == -1) {
                Filler filler = convertView instanceof Filler ? (Filler) convertView : new Filler(getContext());
                // a filler takes the height of the first cell of its row, made just before it
                filler.reference = rowHead;
                // A recycled filler may keep the height of an earlier row, so it is re-measured
                // against its new reference.
                filler.requestLayout();
                view = filler;
            } else {
                HeaderCell header = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
                // The section view from the last bind is offered back for reuse, and the frame's
                // content is replaced only when getSectionView returns a different view.
                View old = header.getChildAt(0);
                // Turns the cell code back into a section index, for example cell -4 gives section
                // 2.
                View sectionView = sections.getSectionView(-2 - cell, old, header);
                if (sectionView != old) {
                    header.removeAllViews();
                    header.addView(sectionView);
                }
                view = header;
            }
            // Every view in column 0 becomes the reference for the fillers that follow it in the
            // row.
            if (position % columns == 0) {
                rowHead = view;
            }
            return view;
        }
    };

    public StickyHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A GroupedListAdapter is split into sections by its group ids; any other adapter is shown
     * as one list without headers.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof GroupedListAdapter) {
            sections = new GroupedAdapter((GroupedListAdapter) adapter);
        } else {
            sections = new WrappedSectionAdapter(adapter);
        }
        // A fresh SectionAdapter and observer are made on each call. Cells are rebuilt before
        // GridView is notified, so the count it reads next already matches the data.
        sections.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildCells();
                gridAdapter.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildCells();
                gridAdapter.notifyDataSetInvalidated();
            }
        });
        // getNumColumns can be unknown before the first measure, so one column is assumed until
        // onMeasure corrects it.
        columns = Math.max(1, getNumColumns());
        buildCells();
        super.setAdapter(gridAdapter);
    }

    /**
     * For each section, this appends a header, fillers to end the header row, the section's
     * positions, then fillers to end the last item row. Positions run on across sections. With 3
     * columns, section 0 of 4 items and section 1 of 1 item, the result is -2,-1,-1, 0,1,2,
     * 3,-1,-1, -3,-1,-1, 4,-1,-1.
     */
    private void buildCells() {
        List<Integer> list = new ArrayList<Integer>();
        int position = 0;
        for (int s = 0; s < sections.getSectionCount(); s++) {
            list.add(-2 - s);
            fillRow(list);
            for (int i = 0; i < sections.getItemCountInSection(s); i++) {
                list.add(position++);
            }
            fillRow(list);
        }
        // Positions past the last section's items are appended with no header and no row padding.
        while (position < sections.getCount()) {
            list.add(position++);
        }
        cells = new int[list.size()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = list.get(i);
        }
    }

    /**
     * Does nothing when the row is already full, so a section that fills its rows exactly gets no
     * filler row.
     */
    private void fillRow(List<Integer> list) {
        while (list.size() % columns != 0) {
            list.add(-1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // the number of columns is known once measured
        if (sections != null && getNumColumns() > 0 && getNumColumns() != columns) {
            columns = getNumColumns();
            buildCells();
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Replaces the cell index with the wrapped adapter's position stored in cells. The id
        // passed on is the one getItemId already looked up for the cell.
        return super.performItemClick(view, cells[position], id);
    }

    /**
     * Frame holding one section view, stretched across the grid instead of one column.
     */
    private class HeaderCell extends FrameLayout {

        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Inner width is the grid width minus horizontal padding. While the grid still has no
            // width, the spec GridView supplied is kept.
            int width = StickyHeaderGridView.this.getWidth() - StickyHeaderGridView.this.getPaddingLeft() - StickyHeaderGridView.this.getPaddingRight();
            super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Blank cell that pads a row so the next section or header starts in column 0.
     */
    private static class Filler extends View {
        View reference;

        Filler(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes its width from the column spec and its height from the reference row head. It
            // is 0 until a reference exists, and it depends on that reference having been measured
            // first.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), reference == null ? 0 : reference.getMeasuredHeight());
        }
    }
}
