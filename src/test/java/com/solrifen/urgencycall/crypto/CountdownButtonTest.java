/*
 * Checks a countdown on a TextView: once started, the view is disabled and shows the wait text
 * with the seconds left in parentheses. When the count ends, it is enabled again with the finish
 * text.
 */
package com.solrifen.urgencycall.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CountdownButtonTest {

    @Test
    public void countsDownTheSecondsDisabledThenEnablesWithTheFinishText() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        new CountdownButton(view, "Get code", "Wait", 3, 1).start();
        // idle only runs what is already due, so the first label appears without the clock moving.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isEnabled());
        assertEquals("Wait(3)", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Wait(2)", view.getText().toString());
        // Added to the earlier second this reaches 3.1 s, past the three-second count, and the
        // extra 100 ms leaves room for the last tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(view.isEnabled());
        assertEquals("Get code", view.getText().toString());
    }
}
