/*
 * Checks AuthStore persistence: user info saved by one instance is read back by a new one, and
 * each user number has its own entry. Loading repeatedly must not pile up open files, and a
 * password must come back exactly as given.
 */
package com.solrifen.urgencycall.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrifen.urgencycall.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AuthStoreTest {

    @Test
    public void userInfoIsKeptPerUser() {
        Context context = RuntimeEnvironment.getApplication();
        AuthStore store = new AuthStore(context);
        UserInfo info = new UserInfo("13800138000", null);
        info.setUname("Li");
        info.setAddr("Road 1");
        info.setGender(2);
        assertTrue(store.saveUserInfo(info));
        UserInfo read = new AuthStore(context).loadUserInfo("13800138000");
        assertEquals("Li", read.getUname());
        assertEquals("Road 1", read.getAddr());
        assertEquals(2, read.getGender());
        assertNull(store.loadUserInfo("13900000000"));

        // Each load closes the file it read.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            store.loadUserInfo("13800138000");
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }

    @Test
    public void passwordIsLoadedAsStored() {
        AuthStore store = new AuthStore(RuntimeEnvironment.getApplication());
        // The leading and trailing spaces and the semicolon must survive unchanged, so nothing may
        // trim the value or split it at ';'.
        store.login("13800138000", " a;b ");
        SharedPrefsStore.AuthCredentials credentials = new SharedPrefsStore.AuthCredentials();
        assertTrue(store.loadAuthCredentials(credentials));
        assertEquals("13800138000", credentials.userName);
        assertEquals(" a;b ", credentials.password);
    }
}
