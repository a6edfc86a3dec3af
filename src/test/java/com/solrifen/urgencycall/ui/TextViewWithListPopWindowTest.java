/*
 * Checks that touching TextViewWithListPopWindow opens a list popup. Picking the entry at index 1
 * must set the view's text to that region code and hand the same text to the listener.
 */
package com.solrifen.urgencycall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TextViewWithListPopWindowTest {

    @Test
    public void pickingARegionShowsItsCodeAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewWithListPopWindow region = new TextViewWithListPopWindow(activity);
        activity.setContentView(region);
        final String[] changed = new String[1];
        region.setOnItemChangedListener(new TextViewWithListPopWindow.OnItemChangedListener() {
            @Override
            public void onItemChanged(String selectedItem) {
                changed[0] = selectedItem;
            }
        });
        // Lets work posted while the activity was set up run before the touch is sent.
        shadowOf(Looper.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        // A press alone must show the popup; no release is sent.
        region.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The application shadow records the latest ListPopupWindow shown, which is how the test
        // reaches the popup.
        ListPopupWindow popup = shadowOf(activity.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        popup.performItemClick(1);
        assertEquals("+852", region.getText().toString());
        assertEquals("+852", changed[0]);
    }
}
