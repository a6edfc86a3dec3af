/*
 * Checks the call identity of the shared MySelfInfo. With no user, none is made. After a login
 * stored by AuthStore and a getCache, true makes a new identity of the uid, a dash and 36 more
 * characters, while false returns the current one, or null if none was made.
 */
package com.solrifen.urgencycall.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrifen.urgencycall.store.AuthStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MySelfInfoTest {

    @Test
    public void callIdentityBelongsToTheStoredUserAndIsRenewedOnReset() {
        Context context = RuntimeEnvironment.getApplication();
        MySelfInfo me = MySelfInfo.getInst();
        // The instance is shared, so it is cleared here and at the end to keep state from other
        // tests out.
        me.clear();
        assertNull(me.createCallIdentity(true));

        new AuthStore(context).login("13800138000", "sig");
        me.getCache(context);
        assertEquals("13800138000", me.getUid());
        assertEquals("sig", me.getUserSig());
        assertNull(me.createCallIdentity(false));
        String first = me.createCallIdentity(true);
        assertTrue(first, first.startsWith("13800138000-") && first.length() == "13800138000-".length() + 36);
        assertEquals(first, me.createCallIdentity(false));
        assertNotEquals(first, me.createCallIdentity(true));
        me.clear();
    }
}
