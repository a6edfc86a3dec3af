/*
 * Checks that ImManager's shared instance takes a new message holding one location element without
 * throwing, and returns false for it. The element is an anonymous TIMElem whose only override is
 * getType.
 */
package com.solrifen.urgencycall.im;

import static org.junit.Assert.assertFalse;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ImManagerTest {

    @Test
    public void aLocationElementIsTakenWithoutFailing() {
        TIMMessage msg = new TIMMessage();
        msg.addElement(new TIMElem() {
            @Override
            public TIMElemType getType() {
                return TIMElemType.Location;
            }
        });
        assertFalse(ImManager.getInstance().onNewMessages(Collections.singletonList(msg)));
    }
}
