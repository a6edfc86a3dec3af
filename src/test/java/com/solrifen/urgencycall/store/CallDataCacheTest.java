/*
 * Checks the shared CallDataCache: messages inserted in any order stay grouped by call, with the
 * newest call first. Removing by call id drops all of that call's messages, and an unknown id
 * changes nothing.
 */
package com.solrifen.urgencycall.store;

import static org.junit.Assert.assertEquals;

import com.solrifen.dao.Call;
import com.solrifen.dao.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CallDataCacheTest {

    /**
     * Builds count messages sharing one Call whose id and creation date both come from time, so
     * time sets that call's place in the order.
     */
    private static List<Message> messages(String cid, long time, int count) {
        Call call = new Call();
        call.setId(time);
        call.setCid(cid);
        call.setCtdt(new Date(time));
        List<Message> list = new ArrayList<Message>();
        for (int i = 0; i < count; i++) {
            Message m = new Message();
            m.setCid(cid);
            m.setCall(call);
            list.add(m);
        }
        return list;
    }

    private static List<String> cids() {
        List<String> list = new ArrayList<String>();
        for (Message m : CallDataCache.getInstance().getMessages()) {
            list.add(m.getCid());
        }
        return list;
    }

    @Test
    public void messagesStayNewestCallFirstAndLeaveWithTheirCall() {
        CallDataCache cache = CallDataCache.getInstance();
        // The cache is shared, so it is emptied first; calls inserted at 2000, 4000, 1000 and 3000
        // ms must then read 4000, 3000, 2000, 1000.
        cache.clear();
        cache.insertMessagesSorted(messages("b", 2000, 2));
        cache.insertMessagesSorted(messages("d", 4000, 1));
        cache.insertMessagesSorted(messages("a", 1000, 1));
        cache.insertMessagesSorted(messages("c", 3000, 2));
        assertEquals(Arrays.asList("d", "c", "c", "b", "b", "a"), cids());

        cache.removeMessagesByCid("c");
        assertEquals(Arrays.asList("d", "b", "b", "a"), cids());
        cache.removeMessagesByCid("x");
        assertEquals(4, cache.getMessages().size());
    }
}
