/*
 * Checks the shared ActivityManager: the top activity is the one registered last, and registering
 * again moves it to the top. finishAll finishes every registered activity and leaves no top.
 */
package com.solrifen.urgencycall.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActivityManagerTest {

    @Test
    public void topIsTheLastResumedAndFinishAllFinishesEveryOne() {
        ActivityManager manager = ActivityManager.getInstance();
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        manager.register(first);
        manager.register(second);
        assertSame(second, manager.getTopActivity());
        manager.register(first);
        assertSame(first, manager.getTopActivity());
        // Unregistering the top leaves no top, even though second is still registered.
        manager.unregister(first);
        assertNull(manager.getTopActivity());
        manager.register(first);

        manager.finishAll();
        assertTrue(first.isFinishing() && second.isFinishing());
        assertNull(manager.getTopActivity());
        // Both are unregistered so the shared manager holds nothing for later tests.
        manager.unregister(first);
        manager.unregister(second);
    }
}
