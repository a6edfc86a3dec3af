/*
 * Checks the clear icon of EditTextWithClearButton, which is its right compound drawable. The icon
 * is absent before focus and present once the field is focused with text. A tap on it empties the
 * field and removes the icon, while a tap just left of it does nothing.
 */
package com.solrifen.urgencycall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EditTextWithClearButtonTest {

    /**
     * Sends a press and a release 50 ms apart at height 10, inside the 80-pixel-high view.
     */
    private static void tap(EditTextWithClearButton edit, float x) {
        long now = SystemClock.uptimeMillis();
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        edit.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void clearIconShowsWhileFocusedWithTextAndTappingItEmptiesTheField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditTextWithClearButton edit = new EditTextWithClearButton(activity);
        activity.setContentView(edit);
        edit.setText("13800138000");
        assertNull(edit.getCompoundDrawables()[2]);
        edit.requestFocus();
        assertNotNull(edit.getCompoundDrawables()[2]);
        edit.layout(0, 0, 600, 80);

        // With right padding p and icon width w, the icon spans 600-p-w to 600-p. The first tap
        // lands 5 pixels left of it, the second at its middle.
        int iconWidth = edit.getCompoundDrawables()[2].getIntrinsicWidth();
        tap(edit, 600 - edit.getPaddingRight() - iconWidth - 5);
        assertEquals("13800138000", edit.getText().toString());
        tap(edit, 600 - edit.getPaddingRight() - iconWidth / 2f);
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }
}
