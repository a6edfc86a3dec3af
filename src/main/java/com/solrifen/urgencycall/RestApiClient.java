/*
 * Lazily created singleton that wraps a Retrofit ApiService and runs each request synchronously
 * with execute(), so calls block and throw IOException on network failure. Gson writes and reads
 * only @Expose fields and parses dates in the "yyyy-MM-dd HH:mm:ss" form. After each request,
 * applyResult stores the body's code and message in instance fields, or 10081 when the body is
 * null, and callers such as the repository read the code back through getErrorCode. Methods return
 * that code directly or the body itself, and several return null instead of the body when the code
 * is non-zero.
 */
package com.solrifen.urgencycall;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.common.util.Logger;
import com.solrifen.dao.Call;
import com.solrifen.dao.CallRoom;
import com.solrifen.dao.Contact;
import com.solrifen.dao.Message;
import com.solrifen.model.Model;
import com.solrifen.urgencycall.http.HttpClientFactory;
import com.solrifen.urgencycall.model.CallModelList;
import com.solrifen.urgencycall.model.Cosign;
import com.solrifen.urgencycall.model.ModelList;
import com.solrifen.urgencycall.model.TinyMessage;
import com.solrifen.urgencycall.model.UserInfo;
import com.solrifen.urgencycall.svr.ApiService;

import java.io.IOException;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

public class RestApiClient {
    private ApiService api;
    private Retrofit retrofit;
    /**
     * Read once when the instance is built; the api.base.url system property overrides the
     * default.
     */
    private String baseUrl = System.getProperty("api.base.url", "https://api.service.example");
    private static RestApiClient instance;
    private static final Object instanceLock = new Object();

    /**
     * Hold the outcome of the most recent request made through this instance, whichever method
     * made it.
     */
    private int errorCode;
    private String errorMessage;

    private RestApiClient() {
        // With excludeFieldsWithoutExposeAnnotation, fields lacking @Expose are neither sent nor
        // parsed, and Model's code and message are parsed but never sent.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").excludeFieldsWithoutExposeAnnotation().create();
        retrofit = new Retrofit.Builder().baseUrl(baseUrl
        ).addConverterFactory(GsonConverterFactory.create(gson)
        ).client(HttpClientFactory.createHttpClient()
        ).build();
        api = retrofit.create(ApiService.class);
    }

    public static RestApiClient getInstance() {
        // The lock makes concurrent first calls build a single instance.
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new RestApiClient();
            }
            return instance;
        }
    }

    private int applyResult(Model result) {
        // Retrofit's body() is null for non-2xx responses, which maps to 10081 and leaves the last
        // message unchanged; a body with code 0 returns 0.
        if (result == null) {
            errorCode = 10081;
        } else {
            errorCode = result.getCode();
            errorMessage = result.getMessage();
        }
        return errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int registerUser(UserInfo userInfo) throws IOException {
        return applyResult(api.registerUser(userInfo).execute().body());
    }

    /**
     * The user body is returned even when its code is non-zero; callers check getErrorCode.
     */
    public UserInfo fetchUser(String uid, String phNo) throws IOException {
        UserInfo user = api.getUser(uid, phNo).execute().body();
        applyResult(user);
        return user;
    }

    public UserInfo refreshUser(UserInfo userInfo) throws IOException {
        UserInfo rspUser = api.updateUser(userInfo).execute().body();
        applyResult(rspUser);
        return rspUser;
    }

    public int requestCode(String uid, int type)
            throws IOException {
        // The type is sent as a decimal string.
        return applyResult(api.requestCode(uid, "" + type).execute().body());
    }

    public int reportEvent(String uid, int type, String phNo, String cid) throws IOException {
        return applyResult(api.operateCall(uid, type, phNo, cid).execute().body());
    }

    public int addContact(Contact contact) throws IOException {
        return applyResult(api.addContact(contact).execute().body());
    }

    public int inviteContact(Contact contact) throws IOException {
        return applyResult(api.inviteContact(contact).execute().body());
    }

    public int bindDevice(String uid, String devType) throws IOException {
        return applyResult(api.bindDevice(uid, devType).execute().body());
    }

    /**
     * Handles the code the same way as applyResult but returns the user's sig, or null when the
     * body is null; the sig is returned even with a non-zero code.
     */
    public String loginUser(UserInfo userInfo) throws IOException {
        UserInfo user = api.loginUser(userInfo).execute().body();
        String userSig = null;
        if (user == null){
            errorCode = 10081;
        } else {
            errorCode = user.getCode();
            errorMessage = user.getMessage();
            userSig = user.getSig();
        }
        return userSig;
    }

    public int resetUser(UserInfo userInfo) throws IOException {
        return applyResult(api.resetUser(userInfo).execute().body());
    }

    public int createCallRoom(String uid, String phNo, String cid) throws IOException {
        return applyResult(api.createCallRoom(uid, phNo, cid).execute().body());
    }

    public int respondContact(Contact contact) throws IOException {
        return applyResult(api.respondContact(contact).execute().body());
    }

    public int deleteContact(Contact contact) throws IOException {
        return applyResult(api.deleteContact(contact).execute().body());
    }

    public int deleteCall(String uid, String role, String cid) throws IOException {
        return applyResult(api.deleteCall(uid, role, cid).execute().body());
    }

    public int closeCallRoom(String uid, String role, String cid) throws IOException {
        return applyResult(api.closeCallRoom(uid, role, cid).execute().body());
    }

    public Call updateCall(Call call) throws IOException {
        Call responseCall = api.syncCall(call).execute().body();
        // Any non-zero code, including 10081 for a null body, discards the response and returns
        // null.
        if(applyResult(responseCall) != 0) {
            responseCall = null;
        }
        return responseCall;
    }

    public Call uploadCall(Call call) throws IOException {
        Call rspCall = api.uploadCall(call).execute().body();
        if(applyResult(rspCall) != 0) {
            rspCall = null;
        }
        return rspCall;
    }

    public CallModelList fetchCallList(String uid, String role) throws IOException {
        // The list is returned even on a non-zero code, so callers must check getErrorCode before
        // using it.
        CallModelList callModelList = api.getCallingList(uid, role).execute().body();
        applyResult(callModelList);
        return callModelList;
    }

    public CallModelList fetchCallLog(String uid, String role, String from) throws IOException {
        CallModelList callModelList = api.getCallLog(uid, role, from).execute().body();
        applyResult(callModelList);
        return callModelList;
    }

    public CallRoom fetchCallRoom(String uid, String cid) throws IOException {
        CallRoom callRoom = api.getCallRoom(uid, cid).execute().body();
        if(applyResult(callRoom) != 0) {
            callRoom = null;
        }
        return callRoom;
    }

    public Cosign.Sign requestCosign(Cosign cosign) throws IOException {
        Cosign.Sign cs = api.requestCosign(cosign).execute().body();
        applyResult(cs);
        return cs;
    }

    public CallModelList fetchCallRecords(String uid, long time, int from, int offset, int count) throws IOException {
        // The second argument to listCalls is always 0 here.
        CallModelList records = api.listCalls(uid, 0, time, from, offset, count).execute().body();
        applyResult(records);
        return records;
    }

    public ModelList<Contact> fetchContacts(String uid, int type, int tbIndex) throws IOException {
        ModelList<Contact> contacts = api.listContacts(uid, type, tbIndex).execute().body();
        // Returns null on any non-zero code; syncContacts relies on this to fall back to
        // getErrorCode.
        return applyResult(contacts) != 0 ? null : contacts;
    }

    public ModelList<Message> sendMessage(Message message) throws IOException {
        ModelList<Message> ms = api.uploadMessage(message).execute().body();
        if(applyResult(ms) != 0) {
            // The server's message is logged before the body is discarded, printing "null" when
            // there was no body.
            Logger.logTagged("RestApi", "save vid error message = %s", ms == null ? "null" : ms.getMessage());
            ms = null;
        }
        return ms;
    }

    public int sendTinyMessage(TinyMessage tinyMessage) throws IOException {
        return applyResult(api.updateMessage(tinyMessage).execute().body());
    }
}
