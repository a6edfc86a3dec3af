/*
 * An EditText that shows a clear icon in its right-hand drawable slot while it has focus and holds
 * text, and empties the text when that icon is tapped. Every constructor runs initClearButton,
 * which picks the icon, hides it and registers the view as its own focus and text listener.
 * onFocusChange stores the focused flag that onTextChanged reads, so typing only toggles the icon
 * while the field is focused. Whether slot 2 holds the icon is the visible state, and onTouchEvent
 * reads that slot to decide whether a tap may clear.
 */
package com.solrifen.urgencycall.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ecguard.soscall.R;

public class EditTextWithClearButton extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private boolean focused;
    private Drawable clearDrawable;

    public EditTextWithClearButton(Context context) {
        super(context);
        initClearButton();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearButton();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearButton();
    }

    private void initClearButton() {
        // 获得clear button，如果布局中已有图标，则取用布局现有的图标资源
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.mipmap.text_field_clear_btn);

        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set once here to
        // its intrinsic size; with the default empty bounds nothing would show.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());

        setClearIconVisible(false);

        // Only one focus listener is kept, so a later setOnFocusChangeListener call replaces this
        // one and the focused flag stops updating.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text set from code while unfocused leaves the icon hidden.
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 点击右侧清除图标时清空文本
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {

            // Only ACTION_UP counts, and only x is checked: e.g. width 300, right padding 10, icon
            // 40 gives a hit band of 250 < x < 290 at any height.
            boolean touchable = event.getAction() == MotionEvent.ACTION_UP
                    && (event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()))
                    && (event.getX() < ((getWidth() - getPaddingRight())));

            if (touchable) {
                if (isEnabled())
                    this.setText("");
            }
        }
        // The event still reaches EditText for normal cursor and focus handling; the cleared text
        // then hides the icon through onTextChanged.
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        // Only the right slot changes; the other three drawables are passed back unchanged.
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
