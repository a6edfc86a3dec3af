/*
 * Wraps a StickyHeaderGridView in the pull-to-refresh library's adapter-view container and pulls
 * vertically. The base class calls createRefreshableView to build the inner grid, and
 * createGridView picks the variant by SDK level. GINGERBREAD and later get OverScrollGridView,
 * which reports each over-scroll to OverscrollHelper together with this container. Both variants
 * send setEmptyView to the outer container, which calls back through setEmptyViewInternal to reach
 * the grid's own method.
 */
package com.solrifen.urgencycall.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ecguard.soscall.R;
import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.solrifen.urgencycall.adapter2.StickyHeaderGridView;

/**
 * 拉动刷新控件，GridView实现
 */
public class PullToRefreshStickyHeaderGridView extends PullToRefreshAdapterViewBase<StickyHeaderGridView> {

    public PullToRefreshStickyHeaderGridView(Context context) {
        super(context);
    }

    public PullToRefreshStickyHeaderGridView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshStickyHeaderGridView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    public PullToRefreshStickyHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        // Tells the base class to measure pulls along the Y axis.
        return Orientation.VERTICAL;
    }

    @Override
    protected StickyHeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        // Kept as a separate createGridView hook so a subclass can override only the grid
        // construction.
        return createGridView(context, attrs);
    }

    protected StickyHeaderGridView createGridView(Context context, AttributeSet attrs) {
        StickyHeaderGridView gv;
        // overScrollBy exists from GINGERBREAD on; older devices get the plain empty-view grid
        // without over-scroll forwarding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            gv = new OverScrollGridView(context, attrs);
        } else {
            gv = new EmptyViewGridView(context, attrs);
        }

        // Gives the inner grid a fixed resource id so it can be looked up by that id.
        gv.setId(R.id.ptr_gv_record);
        return gv;
    }

    /**
     * setEmptyView is sent to the outer container so the empty view sits in it; the container
     * calls back through setEmptyViewInternal to reach the real GridView method without looping.
     */
    class EmptyViewGridView extends StickyHeaderGridView implements EmptyViewMethodAccessor {

        public EmptyViewGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyViewInternal(View view) {
            super.setEmptyView(view);
        }

        @Override
        public void setEmptyView(View newEmptyView) {
            PullToRefreshStickyHeaderGridView.this.setEmptyView(newEmptyView);
        }

    }

    /**
     * TargetApi only quiets lint; the SDK check in createGridView is what keeps this class off
     * older devices.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    final class OverScrollGridView extends EmptyViewGridView {

        public OverScrollGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // The grid's own over-scroll runs first and its result is returned unchanged; the
            // helper call only adds the container's reaction.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // 将越界滚动交给下拉刷新容器处理
            OverscrollHelper.overScrollBy(PullToRefreshStickyHeaderGridView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

            return returnValue;
        }
    }
}
