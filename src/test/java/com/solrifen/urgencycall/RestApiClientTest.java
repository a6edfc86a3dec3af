/*
 * Tests RestApiClient against a fresh StandInServer for each test. One test walks the whole flow:
 * it registers two users with the SMS code the server recorded, and shows a call is refused while
 * the caller has no agreed contact. It then agrees the contact both ways, uploads the call, opens
 * its room, saves that room locally and reads the call record back as the other user.
 */
package com.solrifen.urgencycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import backend.StandInServer;

import com.solrifen.dao.Call;
import com.solrifen.dao.CallRoom;
import com.solrifen.dao.Contact;
import com.solrifen.dao.DaoMaster;
import com.solrifen.dao.DaoSession;
import com.solrifen.urgencycall.model.CallModelList;
import com.solrifen.urgencycall.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

/** The app's REST client against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RestApiClientTest {
    private static final String ANN = "86-13700000001", BEN = "86-13700000002";
    private StandInServer server;
    private RestApiClient api;

    private void register(String phone) throws Exception {
        // requestCode comes first so that lastSmsCode holds the code registration needs.
        assertEquals(0, api.requestCode(phone, 0));
        assertEquals(0, api.registerUser(new UserInfo(phone, StandInServer.lastSmsCode(phone), "pw")));
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("api.base.url", server.url());
        // The address property is set before the client is obtained.
        api = RestApiClient.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void callUploadedAndReadBackWithItsRoom() throws Exception {
        register(ANN);
        register(BEN);
        Call call = new Call();
        call.setCid(ANN + "-c1");
        call.setUid(ANN);
        call.setStatus(1);
        call.setCtdt(new Date());
        // Nobody to call yet: the call is denied.
        assertNull(api.uploadCall(call));
        // A refused upload returns null, and the server's code stays readable through
        // getErrorCode.
        assertEquals(10017, api.getErrorCode());

        Contact ask = new Contact();
        ask.setUid(ANN);
        ask.setCtid(BEN);
        assertEquals(0, api.addContact(ask));
        Contact answer = new Contact();
        answer.setUid(BEN);
        answer.setCtid(ANN);
        answer.setStatus(1);
        // BEN answers ANN's request with status 1, after which the same call upload goes through.
        assertEquals(0, api.respondContact(answer));

        assertEquals(call.getCid(), api.uploadCall(call).getCid());
        assertEquals(0, api.createCallRoom(ANN, ANN, call.getCid()));
        CallRoom room = api.fetchCallRoom(BEN, call.getCid());
        assertEquals(call.getCid(), room.getCid());

        DaoSession session = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "rooms.db")
                .getWritableDb()).newSession();
        // saveCallRoom returns 0 on success, and the stored row keeps the server's crid.
        assertEquals(0, new CallRepository(session).saveCallRoom(room));
        assertEquals(room.getCrid(), session.getCallRoomDao().loadAll().get(0).getCrid());

        // BEN sees ANN's call as the only record. Its crid matches the room's crid as a string,
        // and its uid is the caller.
        CallModelList calls = api.fetchCallRecords(BEN, 0, 0, 0, 10);
        assertEquals(1, calls.getTotal());
        assertEquals(String.valueOf(room.getCrid()), calls.getItems().get(0).getCrid());
        assertEquals(ANN, calls.getItems().get(0).getUid());
    }
}
