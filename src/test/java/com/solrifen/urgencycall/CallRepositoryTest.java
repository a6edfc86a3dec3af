/*
 * Tests CallRepository and the generated DAOs on a Robolectric SQLite database opened in setUp.
 * Rows are inserted directly through the DAOs, then read back through paging, the flag query, the
 * to-many relation and deep loads. The last test points the REST and upload URLs at a loopback
 * port with no listener, to check that failures give an error code and reflag the call.
 */
package com.solrifen.urgencycall;

import static org.junit.Assert.assertEquals;

import com.solrifen.dao.Call;
import com.solrifen.dao.DaoMaster;
import com.solrifen.dao.DaoSession;
import com.solrifen.dao.Message;
import com.solrifen.dao.MessageDao;
import com.solrifen.urgencycall.store.CallDataCache;
import com.solrifen.urgencycall.upload.MessageUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The phone's database through CallRepository and the DAOs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CallRepositoryTest {
    private DaoSession session;
    private CallRepository repository;

    @Before
    public void setUp() {
        session = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "calls.db")
                .getWritableDb()).newSession();
        repository = new CallRepository(session);
    }

    /**
     * Everything but cid, status, flag and creation time is fixed. A null id lets the DAO assign
     * the row key.
     */
    private Call call(String cid, int status, int flag, long time) {
        Call call = new Call(null, cid, "86-1", 1, status, "10001", null, null, flag, new Date(time));
        session.getCallDao().insert(call);
        return call;
    }

    private static List<String> cids(List<Call> calls) {
        List<String> cids = new ArrayList<>();
        for (Call c : calls) {
            cids.add(c.getCid());
        }
        return cids;
    }

    @Test
    public void loadCallsPagesNewestFirstWithoutStatusZero() {
        call("c1", 2, 0, 1000);
        call("c2", 2, 2, 2000);
        call("c3", 0, 2, 3000);
        call("c4", 1, 0, 4000);
        call("c5", 2, 3, 5000);
        // c3 has status 0 and is left out, so newest first gives c5, c4, c2, c1. Offset 0 with
        // size 2 gives c5 and c4, and offset 2 gives c2 and c1, so the offset counts rows after
        // filtering.
        assertEquals(List.of("c5", "c4"), cids(repository.loadCalls(0, 2)));
        assertEquals(List.of("c2", "c1"), cids(repository.loadCalls(2, 2)));
        // c2, c3 and c5 have flags 2, 2 and 3 and are listed even when their status is 0. c1 and
        // c4, with flag 0, are not.
        assertEquals(List.of("c2", "c3", "c5"), cids(repository.loadFlaggedCalls()));
    }

    @Test
    public void messagesOfACallNewestFirstWithTheirCall() {
        call("other", 2, 0, 500);
        Call call = call("86-1-abc", 2, 0, 1000);
        MessageDao dao = session.getMessageDao();
        Message older = new Message(null, 1L, null, null, call.getCid(), null, 1, null, null, "a.mp4", null, null, 0, new Date(2000));
        Message newer = new Message(null, 2L, null, null, call.getCid(), null, 1, null, null, "b.mp4", null, null, 0, new Date(3000));
        older.setCall(call);
        newer.setCall(call);
        dao.insert(older);
        dao.insert(newer);

        // Querying by the call's row id returns the newer message first.
        List<Message> messages = dao._queryCall_Messages(call.getId());
        assertEquals("b.mp4", messages.get(0).getMname());
        assertEquals("a.mp4", messages.get(1).getMname());
        assertEquals(2, call.getMessages().size());

        // Clearing the session's identity cache forces loadDeep to read the message and its joined
        // call from the database rather than reuse cached objects.
        session.clear();
        Message deep = dao.loadDeep(older.getId());
        assertEquals(call.getId(), deep.getCallid());
        assertEquals("86-1-abc", deep.getCall().getCid());
        // In the deep query's WHERE clause, T is the alias for the message table.
        assertEquals(2, dao.queryDeep("WHERE T.\"CALLID\"=?", String.valueOf(call.getId())).size());
    }

    @Test
    public void failedContactSyncAndUploadAreNotSuccesses() throws Exception {
        // No server answers: the contact sync is a network error.
        System.setProperty("api.base.url", "http://127.0.0.1:1");
        // Nothing listens on port 1, so the connection fails and syncContacts returns 10093.
        assertEquals(10093, repository.syncContacts(0, 0));

        // An upload with a cached token fails: its call is flagged for upload again.
        System.setProperty("standin.url", "http://127.0.0.1:1");
        CallDataCache.getInstance().setSessionToken("sign", 600);
        Call call = call("86-1-abc", 2, 0, 1000);
        File thumb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "t.jpg");
        // A one-byte file is enough to give the thumbnail path an existing file.
        Files.write(thumb.toPath(), new byte[] {1});
        Message message = new Message(null, 1L, null, null, call.getCid(), null, 2, null, null, null, null, thumb.getPath(), 0, new Date(2000));
        message.setCall(call);
        session.getMessageDao().insert(message);
        MessageUploader uploader = new MessageUploader(RuntimeEnvironment.getApplication());
        uploader.initUploader();
        uploader.enqueue(message);
        // The upload runs in the background, so this polls for up to 100 rounds of 50 ms, 5
        // seconds in all, until the call shows as flagged.
        for (int i = 0; i < 100 && repository.loadFlaggedCalls().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of("86-1-abc"), cids(repository.loadFlaggedCalls()));
    }
}
