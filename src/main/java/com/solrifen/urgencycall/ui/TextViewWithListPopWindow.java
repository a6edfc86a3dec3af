/*
 * A TextView that, when touched, opens a modal ListPopupWindow listing the reg_ui_countryCode
 * string array. Selecting an entry shows its last space-separated token as the text, closes the
 * popup and passes that token to the item-changed listener. Every constructor runs setupPopup,
 * which builds the popup anchored to this view and installs the item-click and touch listeners.
 * The listener field starts as a no-op so onItemClick can call it unchecked until
 * setOnItemChangedListener replaces it.
 */
package com.solrifen.urgencycall.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.ecguard.soscall.R;

/**
 * 带下拉列表的文本，列表内容为静态定义的区号
 */
public class TextViewWithListPopWindow extends TextView {
    private ListPopupWindow popupWindow;
    private String[] countryCodes;

    /**
     * No-op default so onItemClick can call the listener without a null check.
     */
    private OnItemChangedListener itemChangedListener = new OnItemChangedListener() {
        @Override
        public void onItemChanged(String selectedItem) {

        }
    };

    public interface OnItemChangedListener {
        public void onItemChanged(String selectedItem);
    }

    public TextViewWithListPopWindow(Context context) {
        super(context);
        setupPopup(context);
    }

    public TextViewWithListPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPopup(context);
    }

    public TextViewWithListPopWindow(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        setupPopup(context);
    }

    @SuppressLint("NewApi")
    private void setupPopup(Context context) {
        // Read once; click positions from the popup index into this same array.
        countryCodes = getResources().getStringArray(R.array.reg_ui_countryCode);

        popupWindow = new ListPopupWindow(context);
        popupWindow.setAdapter(new ArrayAdapter<String>(context, R.layout.view_region_item, countryCodes));
        // 设置anchor可以指定popup的位置
        popupWindow.setAnchorView(this);
        // 设置modal，可以让back键时退出popup list
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 移除国家名
                String countryCode = countryCodes[position];
                // Keeps only the last token: an entry "A B +1" yields "+1", and an entry without
                // spaces is kept whole.
                String[] part = countryCode.split(" ");
                if (part != null && part.length > 0) {
                    countryCode = part[part.length - 1];
                }
                // 更新label
                TextViewWithListPopWindow.this.setText(countryCode);
                // The popup is dismissed before the listener is told, so the listener sees it
                // closed.
                popupWindow.dismiss();
                itemChangedListener.onItemChanged(countryCode);
            }
        });

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens only on ACTION_DOWN and only when not already showing, so repeated presses
                // do not re-show it.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    if (!popupWindow.isShowing())
                        popupWindow.show();
                // Consuming every touch means TextView's own click and long-click handling never
                // runs for this view.
                return true;
            }
        });
    }

    /**
     * Must be non-null, since onItemClick calls the listener without checking.
     */
    public void setOnItemChangedListener(OnItemChangedListener changedListener) {
        this.itemChangedListener = changedListener;
    }
}
