/*
 * Runs the app's requests one at a time on a private background thread and reports each result on
 * the main thread. Callers post a request number with optional data and arguments.
 * startMessageDelayed wraps the callback and data in a Request, runRequest passes it to
 * handleRequest's switch and turns thrown exceptions into error codes, and answer delivers the
 * outcome. A request that returns PENDING is answered later by an IM callback: the IM login
 * through imLoginCallback, custom messages through sendingMessages keyed by custom id. Incoming IM
 * custom messages are also moved onto the worker thread, where call invites fill pendingCalls and
 * the end, location and contact-status commands update those calls or the user's own ongoing call.
 * init must run before any request, since most paths use the repository, state machine, notifier
 * and uploader it creates.
 */
package com.solrifen.urgencycall;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.common.util.Logger;
import com.solrifen.dao.Call;
import com.solrifen.dao.CallDao;
import com.solrifen.dao.CallRoom;
import com.solrifen.dao.Contact;
import com.solrifen.dao.DaoSession;
import com.solrifen.urgencycall.av.AvContext;
import com.solrifen.urgencycall.im.ImCallback;
import com.solrifen.urgencycall.im.ImManager;
import com.solrifen.urgencycall.model.CallInfo;
import com.solrifen.urgencycall.model.CallModelList;
import com.solrifen.urgencycall.model.Cosign;
import com.solrifen.urgencycall.model.CurLiveInfo;
import com.solrifen.urgencycall.model.CustomMsgInfo;
import com.solrifen.urgencycall.model.CustomParam;
import com.solrifen.urgencycall.model.ModelList;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.solrifen.urgencycall.model.TinyMessage;
import com.solrifen.urgencycall.model.UserInfo;
import com.solrifen.urgencycall.store.AuthStore;
import com.solrifen.urgencycall.store.CallDataCache;
import com.solrifen.urgencycall.store.CallSyncPrefs;
import com.solrifen.urgencycall.store.SharedPrefsStore;
import com.solrifen.urgencycall.upload.MessageUploader;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's hub. Screens and services post numbered requests; each runs on the worker thread and
 * its result reaches the callback on the main thread as onResult(what, error, data). It is also
 * the ImCallback of ImManager, and keeps the pending (incoming) calls and the ongoing own call.
 */
public class UrgencyCallManager implements ImCallback {

    /**
     * Always invoked on the main thread through answer. what is the request number and error is 0
     * on success or an error code. data is usually the object posted with the request, but the IM
     * login answers pass the IM message text instead.
     */
    public interface ResultCallback {
        void onResult(int what, int error, Object data);
    }

    /** IM commands of a call, sent to the call's group beside the contacts' answer 4356. */
    public static final int CMD_CALL_INVITE = 4353;
    /**
     * When a receiver gets this, a pending call that is not the live one is dropped; if the call
     * is the one in CurLiveInfo, only a host-leave broadcast goes out.
     */
    public static final int CMD_CALL_END = 4354;
    /**
     * Carries longitude, latitude and address, which handleCustomMessage copies onto the matching
     * pending call.
     */
    public static final int CMD_CALL_LOCATION = 4355;

    /** A request whose answer comes later from an IM callback. */
    private static final int PENDING = -1;
    /**
     * Calls per history page, used for both the phone's query and the server's fetch.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Created lazily in getInstance; one manager serves the whole process.
     */
    private static UrgencyCallManager instance;

    /**
     * Used only by answer, so every ResultCallback runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bound to the manager's own HandlerThread, so requests run one after another in the order
     * they become due.
     */
    private final Handler workerHandler;
    private Context context;
    private DaoSession daoSession;
    private CallRepository repository;
    private CallStateMachine stateMachine;
    private CallNotifier notifier;
    private MessageUploader uploader;
    private PowerManager.WakeLock wakeLock;
    /**
     * Target for the IM events the manager does not consume; while it is null those events are
     * dropped.
     */
    private ImCallback imListener;
    /**
     * Held from the moment loginIm returns PENDING until onUserStateChanged or onLoginFailed
     * answers it and clears it.
     */
    private ResultCallback imLoginCallback;
    /**
     * Requests whose IM send is in flight, keyed by the message's custom id. It is guarded by its
     * own monitor because both the worker thread and onMessageSent touch it.
     */
    private final Map<Integer, Request> sendingMessages = new HashMap<>();
    /**
     * Incoming calls keyed by call id, guarded by this instance's monitor. LinkedHashMap keeps
     * arrival order, so findPendingCall(null) yields the oldest, and putting an id again keeps its
     * original position.
     */
    private final Map<String, CallInfo> pendingCalls = new LinkedHashMap<>();
    /**
     * The user's own call. createCall or startCallService sets it and removeCall clears it; reads
     * go through the synchronized findOngoingCall.
     */
    private CallInfo ongoingCall;

    /**
     * Pairs a caller's callback with its data so both travel in Message.obj to runRequest and back
     * to the callback.
     */
    private static class Request {
        final ResultCallback callback;
        final Object data;

        Request(ResultCallback callback, Object data) {
            this.callback = callback;
            this.data = data;
        }
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance and a single
     * worker thread.
     */
    public static synchronized UrgencyCallManager getInstance() {
        if (instance == null) {
            instance = new UrgencyCallManager();
        }
        return instance;
    }

    private UrgencyCallManager() {
        // The thread is started before the Handler is built because getLooper needs a running
        // thread to return its looper.
        HandlerThread thread = new HandlerThread("UrgencyCallManager");
        thread.start();
        workerHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every posted request arrives here on the worker thread.
                runRequest(msg);
            }
        };
    }

    /**
     * Sets up the manager on the app's start, with the opened database.
     */
    public void init(Context context, DaoSession daoSession) {
        // Keeps the application context so the long-lived singleton does not hold on to a screen's
        // context.
        this.context = context.getApplicationContext();
        this.daoSession = daoSession;
        repository = new CallRepository(daoSession);
        stateMachine = new CallStateMachine(this.context);
        notifier = new CallNotifier(this.context);
        uploader = new MessageUploader(this.context);
        // Prepared here so that uploadFlaggedCalls can later queue message uploads.
        uploader.initUploader();
    }

    /**
     * Receives the IM events the manager does not handle itself: group, member and record results.
     */
    public void setImListener(ImCallback listener) {
        imListener = listener;
    }

    public static boolean isNetworkConnected(Context context) {
        // Returns false when the connectivity service or an active network is missing, so callers
        // treat both cases as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void postWithCallback(int what, ResultCallback callback) {
        startMessageDelayed(what, callback, 0, 0, null, 0);
    }

    public void postWithData(int what, ResultCallback callback, Object data) {
        startMessageDelayed(what, callback, 0, 0, data, 0);
    }

    /**
     * arg becomes msg.arg1: for example the code type for 263 or the contact type for 277.
     */
    public void postWithDataAndArg(int what, ResultCallback callback, Object data, int arg) {
        startMessageDelayed(what, callback, arg, 0, data, 0);
    }

    /**
     * arg1 and arg2 reach handleRequest unchanged; 279, for example, reads them as the new status
     * and the contact type.
     */
    public void postCommand(int what, ResultCallback callback, Object data, int arg1, int arg2) {
        startMessageDelayed(what, callback, arg1, arg2, data, 0);
    }

    /**
     * With 276 this is a timer: the callback gets (276, 0, null) after the delay.
     */
    public void postDelayed(int what, ResultCallback callback, long delay) {
        // arg1 is passed as 0, so a 276 timer always answers with error 0.
        startMessageDelayed(what, callback, 0, 0, null, delay);
    }

    public void startMessageDelayed(int what, ResultCallback callback, int arg1, int arg2, Object data, long delay) {
        // A Request is always attached, even with a null callback, so runRequest can read its
        // fields without a null check.
        Message msg = workerHandler.obtainMessage(what, arg1, arg2, new Request(callback, data));
        // With a delay of 0 the request is queued behind those already due.
        workerHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Runs a request that answers nobody.
     */
    public void dispatchRequest(int what, int arg1, int arg2) {
        // With a null callback, answer does nothing and the result code is discarded; data is
        // null, so this suits only request numbers that ignore data.
        startMessageDelayed(what, null, arg1, arg2, null, 0);
    }

    private void answer(final ResultCallback callback, final int what, final int error, final Object data) {
        // Requests posted without a callback finish silently.
        if (callback != null) {
            // The values are captured as finals so the Runnable still has them when the main
            // looper runs it later.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(what, error, data);
                }
            });
        }
    }

    private void runRequest(Message msg) {
        Request request = (Request) msg.obj;
        int ec;
        try {
            // handleRequest returns 0 on success, an error code on failure, or PENDING when an IM
            // callback will answer instead.
            ec = handleRequest(msg.what, msg.arg1, msg.arg2, request);
        } catch (IOException e) {
            Logger.log(e);
            // An IOException counts as a network failure: 10093 while a network is up, 10083 while
            // none is. Any other exception maps to 10081; for example, a timeout while Wi-Fi is
            // connected answers 10093.
            ec = isNetworkConnected(context) ? 10093 : 10083;
        } catch (Exception e) {
            Logger.error(e);
            ec = 10081;
        }
        // PENDING requests are answered later by onUserStateChanged, onLoginFailed or
        // onMessageSent, which reach the callback through their own references.
        if (ec != PENDING) {
            answer(request.callback, msg.what, ec, request.data);
        }
    }

    private int handleRequest(int what, int arg1, int arg2, Request request) throws IOException {
        // Most cases report the REST client's error code, either as the call's return value or
        // read from getErrorCode right after the call.
        RestApiClient api = RestApiClient.getInstance();
        MySelfInfo me = MySelfInfo.getInst();
        Object data = request.data;
        // Request numbers are plain ints shared with callers; any number not listed here goes to
        // the state machine.
        switch (what) {
            case 257:
                ((UserInfo) data).updateMobileInfo(context);
                // The user's phone details are filled in just before the registration is sent.
                return api.registerUser((UserInfo) data);
            case 258:
                return login((UserInfo) data);
            case 260:
                return loginIm(request.callback);
            case 261:
                // Logout clears the IM session, then the stored login flag, the in-memory self
                // info and the cached data, and it answers 0.
                ImManager.getInstance().logout();
                new AuthStore(context).setLogin(false);
                me.clear();
                CallDataCache.getInstance().clear();
                return 0;
            case 262:
                return checkStoredLogin();
            case 263:
                return api.requestCode((String) data, arg1);
            case 264:
                return requestContact((SharedPrefsStore.AuthCredentials) data);
            case 265:
                return sendMessage(request);
            case 267:
                return createCall();
            case 268:
                return startCallService(arg1);
            case 269:
                // the call is on: the server learns its mode
                api.updateCall(findOngoingCall(CurLiveInfo.getCid()).getCall());
                return api.getErrorCode();
            case 270:
                return endCall();
            case 276:
                // A timer answers with the arg1 it was posted with, which is 0 from postDelayed.
                return arg1;
            case 277:
                // arg1 picks the contact type to sync; loadContacts syncs types 0 and 1.
                return repository.syncContacts(arg1, 0);
            case 278:
                // arg1 is the new status for a contact from the extra list.
                return answerContact((String) data, arg1);
            case 279:
                return deleteContact((String) data, arg1, arg2);
            case 283:
                return api.resetUser((UserInfo) data);
            case 286:
            case 287:
            case 288:
                // All three history requests share one method, which branches on what.
                return loadHistory(what);
            case 289:
                return deleteCall((String) data);
            case 290:
                return requestSign(arg1);
            case 293:
                return fetchUserInfo();
            case 294:
                api.refreshUser((UserInfo) data);
                return api.getErrorCode();
            case 297:
                // Invites the contact id passed as data, on behalf of the current user.
                return api.inviteContact(newContact((String) data));
            case 299:
                // arg1 is 1 for an uploaded message and 0 for one that was only saved.
                return saveMessage((com.solrifen.dao.Message) data, arg1);
            default:
                // 756-761: the call's state events
                return stateMachine.handleEvent(what, arg1);
        }
    }

    private int login(UserInfo user) throws IOException {
        RestApiClient api = RestApiClient.getInstance();
        // A successful login returns the user sig. An empty sig with error code 0 is still treated
        // as a failure and answers 10081.
        String sig = api.loginUser(user);
        int ec = api.getErrorCode();
        if (ec == 0) {
            if (TextUtils.isEmpty(sig)) {
                return 10081;
            }
            // The login is stored first; then the self info cache is reloaded and both contact
            // types are synced from the server.
            new AuthStore(context).login(user.getUid(), sig);
            MySelfInfo.getInst().getCache(context);
            loadContacts(true);
        }
        return ec;
    }

    /**
     * The splash screen's check: 0 with a stored login, 10083 for one without a network, else
     * 10003.
     */
    private int checkStoredLogin() {
        MySelfInfo me = MySelfInfo.getInst();
        // Two checks must pass: the stored login flag, and self info loaded from the cache that
        // shows an earlier login.
        if (!new AuthStore(context).isLoggedIn()) {
            return 10003;
        }
        me.getCache(context);
        if (!me.isUserLoginedBefore()) {
            return 10003;
        }
        boolean online = isNetworkConnected(context);
        // Contacts come from the server when online and from the phone's store otherwise, so the
        // app can continue offline after answering 10083.
        loadContacts(online);
        if (online) {
            try {
                // Upload failures are only logged, so a stored login still answers 0 while online.
                uploadFlaggedCalls();
            } catch (IOException e) {
                Logger.log(e);
            }
        }
        return online ? 0 : 10083;
    }

    /**
     * Sends the calls kept on the phone for upload (flag bit 2) with their messages to the server,
     * then the messages' thumbnails to the storage.
     */
    private void uploadFlaggedCalls() throws IOException {
        RestApiClient api = RestApiClient.getInstance();
        // Each call is handled on its own. A call whose upload returns null is skipped with its
        // flag left set, so a later check tries it again.
        for (Call call : repository.loadFlaggedCalls()) {
            if (api.uploadCall(call) == null) {
                continue;
            }
            for (com.solrifen.dao.Message message : call.getMessages()) {
                // Only messages without a server id are sent. The first item the server returns
                // supplies the id, which is then written back to the phone.
                if (message.getSid() == null) {
                    ModelList<com.solrifen.dao.Message> sent = api.sendMessage(message);
                    if (sent == null || sent.getItems().isEmpty()) {
                        // A message the server returned nothing for is skipped without being
                        // queued for upload; the call's flag is still cleared below.
                        continue;
                    }
                    message.setSid(sent.getItems().get(0).getSid());
                    daoSession.getMessageDao().update(message);
                }
                // Messages that already had a server id, and those just given one, are queued for
                // the storage upload.
                uploader.enqueue(message);
            }
            // Clears only bit 2 and keeps the other bits; for example, flag 6 becomes 4.
            call.setFlag(call.getFlag() & ~2);
            call.update();
        }
    }

    private void loadContacts(boolean online) {
        // Types 0 and 1 are the two contact lists; elsewhere the cache calls type 0 the main list
        // and type 1 the extra list.
        for (int type = 0; type < 2; type++) {
            if (online) {
                repository.syncContacts(type, 0);
            } else {
                repository.refreshContactCache(type);
            }
        }
    }

    private int loginIm(ResultCallback callback) {
        ImManager im = ImManager.getInstance();
        // An existing IM session answers 0 at once, without a new login.
        if (im.isLoggedIn()) {
            return 0;
        }
        // The callback is stored before login is called, so an IM callback that fires at once
        // still finds it.
        imLoginCallback = callback;
        int ec = im.login(MySelfInfo.getInst().getUid(), MySelfInfo.getInst().getUserSig());
        // A login that starts returns PENDING. One that is refused returns its error code, which
        // runRequest then answers right away.
        return ec == 0 ? PENDING : ec;
    }

    private int sendMessage(Request request) {
        CustomMsgInfo info = (CustomMsgInfo) request.data;
        int id = info.getCustomId();
        synchronized (sendingMessages) {
            // Registered before sending, so onMessageSent finds the request even if it fires
            // before sendCustomMessage returns.
            sendingMessages.put(id, request);
        }
        int ec = ImManager.getInstance().sendCustomMessage(id, info.getConvType(), info.getPeer(),
                info.getCmd(), info.getParam());
        // A send that fails to start is unregistered and answered now with its error code.
        if (ec != 0) {
            synchronized (sendingMessages) {
                sendingMessages.remove(id);
            }
            return ec;
        }
        return PENDING;
    }

    private Contact newContact(String ctid) {
        // Every contact request carries the current user's uid and the target's contact id.
        Contact contact = new Contact();
        contact.setUid(MySelfInfo.getInst().getUid());
        contact.setCtid(ctid);
        return contact;
    }

    private int requestContact(SharedPrefsStore.AuthCredentials auth) throws IOException {
        Contact contact = newContact(auth.userName);
        // The credentials' password field goes into ctlb. A new contact starts with type 0 and
        // status 0, stamped with the current time.
        contact.setCtlb(auth.password);
        contact.setCtype(0);
        contact.setStatus(0);
        contact.setLtdt(new Date());
        int ec = RestApiClient.getInstance().addContact(contact);
        // The contact is kept on the phone and in the cache only after the server accepts it.
        if (ec == 0) {
            repository.saveContact(contact);
            CallDataCache.getInstance().addContact(contact);
        }
        return ec;
    }

    private int answerContact(String ctid, int status) throws IOException {
        // Only contacts in the extra list can be answered; an unknown id returns 10081 without any
        // server call.
        Contact contact = CallDataCache.getInstance().findExtraContact(ctid);
        if (contact == null) {
            return 10081;
        }
        return changeContactStatus(contact, status);
    }

    private int deleteContact(String ctid, int status, int type) throws IOException {
        CallDataCache cache = CallDataCache.getInstance();
        // type 0 looks in the main list and any other value in the extra list. For example, type 1
        // with an id found only in the main list returns 10081.
        Contact contact = type == 0 ? cache.findMainContact(ctid) : cache.findExtraContact(ctid);
        if (contact == null) {
            return 10081;
        }
        int ec = changeContactStatus(contact, status);
        if (ec == 0) {
            // After a successful change, the cache for that type is rebuilt from the phone's
            // store.
            repository.refreshContactCache(type);
        }
        return ec;
    }

    /**
     * Sends the new status to the server and, once it agrees, keeps it on the cached contact.
     */
    private int changeContactStatus(Contact contact, int status) throws IOException {
        // A fresh Contact is sent, so the cached one changes only after the server agrees.
        Contact request = newContact(contact.getCtid());
        request.setCtype(contact.getCtype());
        request.setStatus(status);
        RestApiClient api = RestApiClient.getInstance();
        // Statuses 1 and 2 are sent as a response; any other status, such as 0 or 3, deletes the
        // contact on the server.
        int ec = status == 1 || status == 2 ? api.respondContact(request) : api.deleteContact(request);
        if (ec == 0) {
            contact.setStatus(status);
            contact.setLtdt(new Date());
            repository.saveContact(contact);
        }
        return ec;
    }

    private int fetchUserInfo() throws IOException {
        RestApiClient api = RestApiClient.getInstance();
        MySelfInfo me = MySelfInfo.getInst();
        // The current user is both the requester and the user being fetched.
        UserInfo user = api.fetchUser(me.getUid(), me.getUid());
        int ec = api.getErrorCode();
        // Memory and the stored copy are updated only on success with a returned user.
        if (ec == 0 && user != null) {
            me.setUserInfo(user);
            new AuthStore(context).saveUserInfo(user);
        }
        return ec;
    }

    /**
     * Saves the user's info to the phone; true when it was written.
     */
    public boolean saveUserInfo() {
        return new AuthStore(context).saveUserInfo(MySelfInfo.getInst().getUserInfo());
    }

    // ---------------------------------------------------------------- the own call

    private Call newOwnCall(String cid) {
        // Builds the user's own call with status 1 and the current time; the room id is filled in
        // later.
        Call call = new Call();
        call.setCid(cid);
        call.setUid(MySelfInfo.getInst().getUid());
        call.setStatus(1);
        call.setCtdt(new Date());
        return call;
    }

    /**
     * 267: creates the call and its room on the server.
     */
    private int createCall() throws IOException {
        RestApiClient api = RestApiClient.getInstance();
        MySelfInfo me = MySelfInfo.getInst();
        // createCallIdentity(true) gives the new call id, which is also used to create and fetch
        // the room.
        Call call = newOwnCall(me.createCallIdentity(true));
        String cid = call.getCid();
        // The call is uploaded first. If that returns null, ec is the upload's error code;
        // otherwise ec is the result of creating the room.
        int ec = api.uploadCall(call) == null ? api.getErrorCode() : api.createCallRoom(me.getUid(), me.getUid(), cid);
        if (ec == 0) {
            // The room fetched back supplies the numeric room id that is stored on the call, in
            // CurLiveInfo and in self info.
            CallRoom room = api.fetchCallRoom(me.getUid(), cid);
            if (room == null) {
                ec = api.getErrorCode();
            } else {
                repository.saveCallRoom(room);
                call.setCrid(String.valueOf(room.getCrid()));
                CurLiveInfo.setCid(cid);
                // The room id is narrowed to int for the live info and self info.
                CurLiveInfo.setRoomNum((int) room.getCrid());
                me.setMyRoomNum((int) room.getCrid());
                synchronized (this) {
                    // The second argument is 1 for the own call and 0 for invites made in
                    // onCallInvite.
                    ongoingCall = new CallInfo(call, 1);
                }
            }
        }
        // The state machine is told the outcome in every case, with ec as its argument.
        stateMachine.handleEvent(267, ec);
        return ec;
    }

    /**
     * 268: starts the call's service (live call or recording); arg 0 is a silent call.
     */
    private int startCallService(int mode) {
        // While idle or ended, the state machine alone decides the answer and no service is
        // started.
        if (stateMachine.isIdleOrEnded()) {
            return stateMachine.handleEvent(268, 0);
        }
        MySelfInfo me = MySelfInfo.getInst();
        // Without a network there was no 267: the call is the phone's own.
        if (findOngoingCall(CurLiveInfo.getCid()) == null) {
            // A fresh id and a local own call are made, so ongoingCall exists for the steps below.
            CurLiveInfo.setCid(me.createCallIdentity(true));
            synchronized (this) {
                ongoingCall = new CallInfo(newOwnCall(CurLiveInfo.getCid()), 1);
            }
        }
        // mode becomes the call's type; mode 0 also turns silent mode on.
        ongoingCall.getCall().setCtype(mode);
        CurLiveInfo.setHostID(me.getUid());
        CurLiveInfo.setSilentMode(mode == 0);
        me.setIdStatus(1);
        // startService returns true when the service did not start, and that case is reported to
        // the state machine as 10081.
        boolean notStarted = stateMachine.startService(context, null);
        return stateMachine.handleEvent(268, notStarted ? 10081 : 0);
    }

    /**
     * 270: the own call has ended.
     */
    private int endCall() throws IOException {
        String cid = CurLiveInfo.getCid();
        // The id is read before CurLiveInfo.clear wipes it, and that saved id is used to close the
        // room on the server.
        removeCall(cid);
        CurLiveInfo.clear();
        MySelfInfo.getInst().clearLiveRelInfo();
        notifier.cancelCallNotification();
        // Sent after the call is removed, so receivers see the updated lists.
        context.sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_ONGOING_CALL_CHANGED"));
        // The room-close result becomes the request's answer; the local cleanup above has already
        // happened either way.
        return RestApiClient.getInstance().closeCallRoom(MySelfInfo.getInst().getUid(), "1", cid);
    }

    public boolean isCallBusy() {
        // Returns false before init, when there is no state machine yet.
        return stateMachine != null && !stateMachine.isIdleOrEnded();
    }

    public boolean isCallRunning() {
        return stateMachine != null && stateMachine.isCalling();
    }

    /**
     * A pending call may be answered only while no call is on.
     */
    public boolean isCallAllowed() {
        return !isCallBusy();
    }

    /**
     * The camera is the live call's (not a recording's), so the call screen's service follows.
     */
    public boolean isCameraReady() {
        return stateMachine.isMediaActive();
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * The live call's audio output: 1 the speaker (hands-free), 0 the earpiece.
     */
    public int getAudioOutputMode() {
        // Returns 0 while no AV context exists.
        return AvContext.getInstance().getAvContext() == null ? 0
                : AvContext.getInstance().getAvContext().getAudioCtrl().getAudioOutputMode();
    }

    public synchronized CallInfo findOngoingCall(String cid) {
        // Returns the own call only when its id equals cid (TextUtils.equals); any other id gives
        // null.
        return ongoingCall != null && TextUtils.equals(cid, ongoingCall.getCall().getCid()) ? ongoingCall : null;
    }

    /**
     * Without an id, the first pending call.
     */
    public synchronized CallInfo findPendingCall(String cid) {
        if (TextUtils.isEmpty(cid)) {
            // The first value of the LinkedHashMap is the earliest invite still pending.
            return pendingCalls.isEmpty() ? null : pendingCalls.values().iterator().next();
        }
        return pendingCalls.get(cid);
    }

    public synchronized boolean hasPendingCall() {
        return !pendingCalls.isEmpty();
    }

    /**
     * Returns a copy, so callers can iterate it while invites keep arriving on the worker thread.
     */
    public synchronized List<CallInfo> getCallInfos() {
        return new ArrayList<>(pendingCalls.values());
    }

    public synchronized void removeCall(String cid) {
        // Empty ids are ignored. Otherwise the id is removed from the pending map, and the own
        // call is cleared too if it matches; the nested findOngoingCall takes the same monitor
        // again.
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        pendingCalls.remove(cid);
        if (findOngoingCall(cid) != null) {
            ongoingCall = null;
        }
    }

    /**
     * After a call is left: the notification turns to the next pending call, if any.
     */
    public void resumeCall() {
        // Takes the oldest pending call that is left.
        CallInfo next = findPendingCall(null);
        if (next != null) {
            notifier.showCallNotification(next);
        } else {
            notifier.cancelCallNotification();
        }
    }

    /**
     * The call screen found no call to show: its notification is dropped.
     */
    public void pauseCall() {
        notifier.cancelCallNotification();
    }

    public void notifyCallInfo(String cid) {
        // The own call takes precedence over a pending call with the same id.
        CallInfo info = findOngoingCall(cid);
        if (info == null) {
            info = findPendingCall(cid);
        }
        if (info != null) {
            notifier.showCallNotification(info);
        }
    }

    public void releaseWakeLock() {
        // isHeld is checked first because the lock from onCallInvite times out after 30 seconds,
        // and releasing a lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    // ---------------------------------------------------------------- history

    /**
     * 286 loads the history: the phone's first page, then the server's newer calls; 288 the
     * server's newer calls; 287 the phone's next older page, then the server's.
     */
    private int loadHistory(int what) throws IOException {
        CallDataCache cache = CallDataCache.getInstance();
        String uid = MySelfInfo.getInst().getUid();
        CallSyncPrefs prefs = new CallSyncPrefs(context, uid);
        // 286 reads the phone's first page only once while the cache is unmarked; later 286
        // requests go straight to the server.
        if (what == 286 && !cache.isMessagesLoaded()) {
            cacheCalls(repository.loadCalls(0, PAGE_SIZE));
            cache.markMessagesLoaded();
        } else if (what == 287) {
            // The next phone page starts at the number of calls already cached; for example, 40
            // cached calls ask for 20 rows from offset 40.
            cacheCalls(repository.loadCalls(cache.getCallCount(), PAGE_SIZE));
            // Once the server's oldest page has been reached, 287 stops after the phone page.
            if (prefs.isLastPageOnServer()) {
                return 0;
            }
        }
        // Only 287 walks back in time; 286 and 288 ask the server for calls after the forward
        // mark.
        boolean older = what == 287;
        RestApiClient api = RestApiClient.getInstance();
        // Older requests pass the backward timestamp with 0, newer ones the forward timestamp with
        // 1, one page each.
        CallModelList list = api.fetchCallRecords(uid,
                older ? prefs.getSyncBackwardTimestamp() : prefs.getSyncForwardTimestamp(), older ? 0 : 1, 0, PAGE_SIZE);
        if (api.getErrorCode() != 0) {
            return api.getErrorCode();
        }
        for (Call call : list.getItems()) {
            // Each received call widens the synced window: the forward mark moves to the newest
            // time and the backward mark to the oldest, with 0 meaning unset. For example, marks
            // of 500 and 900 and a call at 300 move the backward mark to 300.
            long time = call.getCtdt().getTime();
            if (time > prefs.getSyncForwardTimestamp()) {
                prefs.setSyncForwardTimestamp(time);
            }
            if (prefs.getSyncBackwardTimestamp() == 0 || time < prefs.getSyncBackwardTimestamp()) {
                prefs.setSyncBackwardTimestamp(time);
            }
            // Calls already on the phone are not stored again, so overlapping pages add nothing
            // twice.
            if (findStoredCalls(call.getCid()).isEmpty()) {
                storeCall(call, call.getMessages());
            }
        }
        // The last-page mark is set only during the backward walk.
        if (older && list.isLastpage()) {
            prefs.setLastPageOnServer();
        }
        return 0;
    }

    private List<Call> findStoredCalls(String cid) {
        // May return several rows for one id; loadHistory only checks for none, while deleteCall
        // removes every row.
        return daoSession.getCallDao().queryBuilder().where(CallDao.Properties.Cid.eq(cid)).list();
    }

    /**
     * Adds the stored calls the history does not show yet.
     */
    private void cacheCalls(List<Call> calls) {
        CallDataCache cache = CallDataCache.getInstance();
        for (Call call : calls) {
            // Calls the history already holds are skipped along with their messages, so reloading
            // a page adds no duplicates.
            if (!cache.hasCall(call.getCid())) {
                cache.putCall(call);
                cache.insertMessagesSorted(call.getMessages());
            }
        }
    }

    /**
     * Keeps a call with its new messages on the phone and in the history.
     */
    private void storeCall(Call call, List<com.solrifen.dao.Message> messages) {
        com.solrifen.dao.Message location = call.getLocation();
        // A location message that has no database id yet is inserted first, so it has an id before
        // the call row is written.
        if (location != null && location.getId() == null) {
            daoSession.getMessageDao().insert(location);
            call.setLocation(location);
        }
        // A call without an id is new and gets its id on insert; that id is then stamped on each
        // message.
        if (call.getId() == null) {
            daoSession.getCallDao().insert(call);
        } else {
            daoSession.getCallDao().update(call);
        }
        for (com.solrifen.dao.Message message : messages) {
            message.setCallid(call.getId());
            message.setCid(call.getCid());
        }
        // All the messages are inserted in one transaction.
        daoSession.getMessageDao().insertInTx(messages);
        // Clears the call's cached message list, so the next getMessages reads the rows just
        // inserted.
        call.resetMessages();
        CallDataCache.getInstance().putCall(call);
        CallDataCache.getInstance().insertMessagesSorted(messages);
    }

    /**
     * 289: deletes one's own call on the server, then on the phone and from the history.
     */
    private int deleteCall(String cid) throws IOException {
        int ec = RestApiClient.getInstance().deleteCall(MySelfInfo.getInst().getUid(), "1", cid);
        if (ec == 0) {
            for (Call call : findStoredCalls(cid)) {
                // The messages of each stored copy are deleted before the call row itself.
                daoSession.getMessageDao().deleteInTx(call.getMessages());
                call.delete();
            }
            CallDataCache.getInstance().removeCall(cid);
            CallDataCache.getInstance().removeMessagesByCid(cid);
        }
        return ec;
    }

    private int requestSign(int service) throws IOException {
        RestApiClient api = RestApiClient.getInstance();
        Cosign.Sign sign = api.requestCosign(new Cosign(MySelfInfo.getInst().getUid(), service, null));
        int ec = api.getErrorCode();
        if (ec == 0 && sign != null) {
            // Service 2's signature becomes the session token and any other service's the sync
            // token, each stored with its time to live.
            if (service == 2) {
                CallDataCache.getInstance().setSessionToken(sign.getSign(), sign.getTtl());
            } else {
                CallDataCache.getInstance().setSyncToken(sign.getSign(), sign.getTtl());
            }
        }
        return ec;
    }

    /**
     * 299: a message saved (arg 0) or uploaded (arg 1) is written back, a new one stored with its
     * call (the ongoing one, else the one set on it, which may have ended); an uploaded one's URL
     * also goes to the server.
     */
    private int saveMessage(com.solrifen.dao.Message message, int uploaded) throws IOException {
        CallInfo ongoing = findOngoingCall(message.getCid());
        // A message that already has a database id is only updated.
        if (message.getId() != null) {
            daoSession.getMessageDao().update(message);
        } else {
            // A new message attaches to the own call when the ids match, otherwise to the call set
            // on the message; with neither, nothing is stored.
            Call call = ongoing != null ? ongoing.getCall() : message.getCall();
            if (call != null) {
                storeCall(call, Collections.singletonList(message));
            }
        }
        // Only uploaded messages send their server id and URL to the server; saved ones answer 0.
        if (uploaded == 1) {
            MySelfInfo me = MySelfInfo.getInst();
            return RestApiClient.getInstance().sendTinyMessage(
                    new TinyMessage(me.getUid(), me.getUserSig(), message.getSid(), message.getTurl()));
        }
        return 0;
    }

    /**
     * The file a call's thumbnail number index is saved to.
     */
    public File thumbFile(String cid, int index) {
        File dir = new File(context.getFilesDir(), "thumb");
        dir.mkdirs();
        // For example, id abc and index 2 give thumb/abc_2.jpg under the app's files directory.
        return new File(dir, cid + "_" + index + ".jpg");
    }

    // ---------------------------------------------------------------- IM

    @Override
    public void onUserStateChanged(boolean status, String msg) {
        Logger.log("IM user state = %s, %s", status, msg);
        // Only a true state answers the waiting IM login, with 0 and the message as data; a false
        // state is only logged.
        if (status) {
            answer(imLoginCallback, 260, 0, msg);
            imLoginCallback = null;
        }
    }

    @Override
    public void onLoginFailed(boolean isLogin, int errId, String errinfo) {
        Logger.log("IM login(%s) failed = %d, %s", isLogin, errId, errinfo);
        // Only a failed login, not a failed logout, answers the waiting callback; an error id of 0
        // is reported as 10081.
        if (isLogin) {
            answer(imLoginCallback, 260, errId != 0 ? errId : 10081, errinfo);
            imLoginCallback = null;
        }
    }

    @Override
    public void onForceOffline() {
        Logger.log("IM forced offline");
    }

    @Override
    public void onUserSigExpired() {
        Logger.log("IM user sig expired");
    }

    @Override
    public void onMessageSent(int activityTag, boolean succ) {
        Request request;
        synchronized (sendingMessages) {
            // Removing the entry under the lock means each request is answered only once; unknown
            // tags are ignored.
            request = sendingMessages.remove(activityTag);
        }
        if (request != null) {
            // Answered as request 265 with the original data; a failed send maps to 10081.
            answer(request.callback, 265, succ ? 0 : 10081, request.data);
        }
    }

    @Override
    public void onCustomMessage(final CustomMsgInfo info) {
        // Handled on the worker thread, so changes to pendingCalls and call state stay in order
        // with requests. Exceptions are logged, so one bad message does not stop the worker.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    handleCustomMessage(info);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

    private void handleCustomMessage(CustomMsgInfo info) {
        String sender = info.getSender();
        // Messages without a sender, or sent by the user themself, are dropped.
        if (TextUtils.isEmpty(sender) || sender.equals(MySelfInfo.getInst().getUid())) {
            return;
        }
        int cmd = info.getCmd();
        JSONObject json = info.getCustomParam() == null ? null : info.getCustomParam().getJsonParam();
        // 4097 to 4099 are contact messages and need no JSON; every call command below requires a
        // parsed JSON param.
        if (cmd == 4097 || cmd == 4098 || cmd == 4099) {
            onContactMessage(cmd, sender);
        } else if (json == null) {
            Logger.log("Unknown message %d from %s: %s", cmd, sender, info.getParam());
        } else if (cmd == CMD_CALL_INVITE) {
            onCallInvite(sender, info.getPeer(), json);
        } else if (cmd == 4356) {
            // 4356 applies only to the own call, which stores the sender's answer code for that
            // contact.
            CallInfo call = findOngoingCall(json.optString(CustomParam.PARAM_CID));
            if (call != null) {
                call.setContactStatus(sender, json.optInt(CustomParam.PARAM_CODE));
                context.sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_CALL_CONTACT_STATUS_UPDATE"));
            }
        } else {
            // Location and end commands look up a pending call by id and fall back to one from the
            // same sender.
            CallInfo call = findCallOf(sender, json.optString(CustomParam.PARAM_CID));
            if (call == null) {
                return;
            }
            if (cmd == CMD_CALL_LOCATION) {
                call.setLongi(json.optDouble(CustomParam.PARAM_LNG));
                call.setLati(json.optDouble(CustomParam.PARAM_LAT));
                call.setAddress(json.optString(CustomParam.PARAM_ADDR));
                context.sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_CALL_LOCATION_CHANGED"));
            } else if (cmd == CMD_CALL_END) {
                String cid = call.getCall().getCid();
                // If the ended call is the one in CurLiveInfo, only a host-leave broadcast goes
                // out and the call stays pending here.
                if (cid.equals(CurLiveInfo.getCid())) {
                    context.sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_HOST_LEAVE"));
                } else {
                    // Otherwise the call is removed and the notification moves to the next pending
                    // call.
                    removeCall(cid);
                    resumeCall();
                    context.sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_ONGOING_CALL_CHANGED"));
                }
            }
        }
    }

    /**
     * The pending call with the id, else the sender's.
     */
    private synchronized CallInfo findCallOf(String sender, String cid) {
        CallInfo call = pendingCalls.get(cid);
        if (call == null) {
            // The loop checks every pending call, so if one sender has several, the one that
            // arrived last wins.
            for (CallInfo c : pendingCalls.values()) {
                if (sender.equals(c.getCall().getUid())) {
                    call = c;
                }
            }
        }
        return call;
    }

    private void onContactMessage(int cmd, String sender) {
        CallDataCache cache = CallDataCache.getInstance();
        // Both contact lists are synced from the server first, so the sender's name can be looked
        // up.
        loadContacts(true);
        // 4098 gives type 0, and 4099 gives type 0 only if the sender is in the main list; every
        // other case gives type 1. For example, 4099 from a sender found only in the extra list
        // gives type 1.
        int type = cmd == 4098 || (cmd == 4099 && cache.findMainContact(sender) != null) ? 0 : 1;
        Contact contact = cache.findContactByPriority(sender, type == 0);
        // Falls back to the raw sender id when no contact matches.
        notifier.showContactNotification(contact != null ? contact.getDisplayName() : sender, cmd, type);
    }

    private void onCallInvite(String sender, String groupId, JSONObject json) {
        Call call = new Call();
        // The call is built from the JSON fields, with the IM peer as its group and the time of
        // receipt as its creation time.
        call.setCid(json.optString(CustomParam.PARAM_CID));
        call.setUid(sender);
        call.setCrid(json.optString(CustomParam.PARAM_ROOMID));
        call.setCgid(groupId);
        call.setCtype(json.optInt(CustomParam.PARAM_CTYPE));
        call.setCtdt(new Date());
        CallInfo info = new CallInfo(call, 0);
        // Sets the display name only when a contact for the sender is found.
        Contact contact = CallDataCache.getInstance().findContactByPriority(sender, false);
        if (contact != null) {
            info.setUserName(contact.getDisplayName());
        }
        synchronized (this) {
            // A repeated invite with the same id replaces the info but keeps its place in arrival
            // order.
            pendingCalls.put(call.getCid(), info);
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Any earlier wake lock is released before the field is replaced, so the old lock is not
        // left held.
        releaseWakeLock();
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "urgencycall:incoming");
        // The screen is woken for at most 30 seconds; after that the lock times out by itself.
        wakeLock.acquire(30 * 1000L);

        notifier.showCallNotification(info);
        context.sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_ONGOING_CALL_CHANGED"));
        // The incoming-call screen opens only when no call is busy; otherwise only the
        // notification and the broadcast announce the call.
        if (!isCallBusy()) {
            Intent intent = new Intent("com.solrifen.urgencycall.action.INCALL");
            intent.putExtra("call_identity", call.getCid());
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Offline pushes are ignored.
     */
    @Override
    public void onOfflinePush(int chatType, String identifier, String sessionid) {
    }

    @Override
    public void onVideoRecordResult(String fileName, int errId, String errinfo) {
        // This and the IM events below are forwarded unchanged to imListener when one is set.
        if (imListener != null) imListener.onVideoRecordResult(fileName, errId, errinfo);
    }

    @Override
    public void onStopRecordResult(List<String> videoList, int errId, String errinfo) {
        if (imListener != null) imListener.onStopRecordResult(videoList, errId, errinfo);
    }

    @Override
    public void onMembersInvited(List<String> list) {
        if (imListener != null) imListener.onMembersInvited(list);
    }

    @Override
    public void onMembersDeleted(List<String> list) {
        if (imListener != null) imListener.onMembersDeleted(list);
    }

    @Override
    public void onGroupMembers(List<String> list) {
        if (imListener != null) imListener.onGroupMembers(list);
    }

    @Override
    public void onGroupCreated(String groupId) {
        if (imListener != null) imListener.onGroupCreated(groupId);
    }

    @Override
    public void onOperationError(int what, int errCode, String logInfo) {
        if (imListener != null) imListener.onOperationError(what, errCode, logInfo);
    }

    @Override
    public void onGroupOwner(String identifier) {
        if (imListener != null) imListener.onGroupOwner(identifier);
    }
}
