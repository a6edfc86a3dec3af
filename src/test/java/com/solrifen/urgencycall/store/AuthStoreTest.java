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
    }
}
