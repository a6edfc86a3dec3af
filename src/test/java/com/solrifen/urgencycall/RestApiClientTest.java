package com.solrifen.urgencycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import java.lang.reflect.Field;
import java.util.Date;

/** The app's REST client against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RestApiClientTest {
    static final String ANN = "86-13700000001", BEN = "86-13700000002";
    private StandInServer server;
    private RestApiClient api;

    /** A new server, and a client made for it (the client is a process-wide singleton). */
    static RestApiClient client(StandInServer server) throws Exception {
        System.setProperty("api.base.url", server.url());
        Field instance = RestApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return RestApiClient.getInstance();
    }

    /** Registers by SMS code and logs in; returns the login signature. */
    static String register(RestApiClient api, String phone, String password) throws Exception {
        assertEquals(0, api.setUserStatus(phone, 0));
        assertEquals(0, api.registerUser(new UserInfo(phone, StandInServer.lastSmsCode(phone), password)));
        return api.loginUser(new UserInfo(phone, null, password));
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        api = client(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerThenLogIn() throws Exception {
        assertEquals(0, api.setUserStatus(ANN, 0));
        assertEquals(10007, api.registerUser(new UserInfo(ANN, "000000x", "pw")));
        assertEquals(0, api.registerUser(new UserInfo(ANN, StandInServer.lastSmsCode(ANN), "pw", "id-1", "Road 1", 1)));
        assertEquals(10002, api.setUserStatus(ANN, 0));

        assertNull(api.loginUser(new UserInfo(ANN, null, "wrong")));
        assertEquals(10005, api.getErrorCode());
        assertNull(api.loginUser(new UserInfo(BEN, null, "pw")));
        assertEquals(10003, api.getErrorCode());
        assertNotNull(api.loginUser(new UserInfo(ANN, null, "pw")));
        assertEquals(0, api.getErrorCode());
    }

    @Test
    public void resetPasswordBySmsCode() throws Exception {
        assertEquals(10003, api.setUserStatus(ANN, 2));
        register(api, ANN, "old");
        assertEquals(0, api.setUserStatus(ANN, 2));
        assertEquals(0, api.unregisterUser(new UserInfo(ANN, StandInServer.lastSmsCode(ANN), "new")));
        assertNull(api.loginUser(new UserInfo(ANN, null, "old")));
        assertEquals(10005, api.getErrorCode());
        assertNotNull(api.loginUser(new UserInfo(ANN, null, "new")));
    }

    @Test
    public void fetchAndUpdateUserInfo() throws Exception {
        String sig = register(api, ANN, "pw");
        UserInfo edited = new UserInfo(ANN, sig);
        edited.setUname("Ann");
        edited.setAddr("Road 2");
        edited.setGender(2);
        assertEquals("Ann", api.refreshUser(edited).getUname());
        assertEquals(0, api.getErrorCode());

        UserInfo user = api.fetchUser(ANN, ANN);
        assertEquals(0, api.getErrorCode());
        assertEquals("Ann", user.getUname());
        assertEquals("Road 2", user.getAddr());
        assertEquals(2, user.getGender());
        api.fetchUser(ANN, BEN);
        assertEquals(10003, api.getErrorCode());
    }

    @Test
    public void callUploadedAndReadBackWithItsRoom() throws Exception {
        register(api, ANN, "pw");
        register(api, BEN, "pw");
        Call call = new Call();
        call.setCid(ANN + "-c1");
        call.setUid(ANN);
        call.setStatus(1);
        call.setCtdt(new Date());
        // Nobody to call yet: the call is denied.
        assertNull(api.uploadCall(call));
        assertEquals(10017, api.getErrorCode());

        Contact ask = new Contact();
        ask.setUid(ANN);
        ask.setCtid(BEN);
        assertEquals(0, api.addContact(ask));
        Contact answer = new Contact();
        answer.setUid(BEN);
        answer.setCtid(ANN);
        answer.setStatus(1);
        assertEquals(0, api.respondContact(answer));

        assertEquals(call.getCid(), api.uploadCall(call).getCid());
        assertEquals(0, api.createCallRoom(ANN, ANN, call.getCid()));
        CallRoom room = api.fetchCallRoom(BEN, call.getCid());
        assertEquals(call.getCid(), room.getCid());

        DaoSession session = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "rooms.db")
                .getWritableDb()).newSession();
        assertEquals(0, new CallRepository(session).saveCallRoom(room));
        assertEquals(room.getCrid(), session.getCallRoomDao().loadAll().get(0).getCrid());

        CallModelList calls = api.fetchCallRecords(BEN, 0, 0, 0, 10);
        assertEquals(1, calls.getTotal());
        assertEquals(String.valueOf(room.getCrid()), calls.getItems().get(0).getCrid());
        assertEquals(ANN, calls.getItems().get(0).getUid());
    }
}
