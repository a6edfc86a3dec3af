/*
 * Tracks one urgency call's lifecycle as a CallState and reacts to numbered events passed to
 * handleEvent, sending requests and broadcasts through UrgencyCallManager. An outgoing call (756)
 * or incoming call (757) moves a machine at or before END into OUTGOING or INCOMING; then 268
 * moves to PREPARE, 759 to CALLING, and 760 or 761 through FINISHING back to END. handleEvent runs
 * under a static lock shared by every instance, and the channel, media and session flags are
 * static as well. startService launches whichever serviceClass was last chosen by startCall or by
 * event 756.
 */
package com.solrifen.urgencycall;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.util.Logger;
import com.solrifen.urgencycall.model.CallInfo;
import com.solrifen.urgencycall.model.CurLiveInfo;
import com.solrifen.urgencycall.svr.ECS_ImQavService;
import com.solrifen.urgencycall.svr.ECS_MediaTextureService;

import java.util.HashMap;
import java.util.Map;

public class CallStateMachine {
    /**
     * Order matters: NONE, IDLE, RELEASE and END count as not in a call (ordinal at most END's),
     * every later state as in a call, and the ordinal checks below rely on this.
     */
    public enum CallState {
        NONE,
        IDLE,
        RELEASE,
        END,
        OUTGOING,
        INCOMING,
        PREPARE,
        CALLING,
        FINISHING,
    }

    public boolean startService(Context c, String action) {
        // A null context falls back to the stored one for the launch, but the intent itself is
        // always built with the stored context.
        if (c == null) {
            c = context;
        }
        Intent intent = new Intent(context, serviceClass);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        return c.startService(intent) == null;
    }

    public boolean startCall(Context c, String action) {
        // Resets to the default media-texture service with the IM channel and media flags off
        // before launching.
        useImChannel = false;
        serviceClass = defaultServiceClass();
        mediaStarted = false;
        return startService(c, action);
    }

    /**
     * Handles a call state event.
     *
     * @param event request event to be handled
     * @param code request code
     * @return 0: success, otherwise error code.
     */
    public int handleEvent(int event, int code) {
        // 10009 is returned when an event is not valid in the current state.
        int ec = 10009;

        // The log reads the state before the lock is taken.
        Logger.log("Fsm: state = %d, e = %s, c = %d", state.ordinal(), event, code);
        synchronized (stateLock) {
            switch (event) {
                case 267:
                    // Event 267: a non-zero code ends the call; code 0 leaves the state unchanged.
                    // Both return 0.
                    if (code != 0) {
                        state = CallState.END;
                    }
                    return 0;
                case 268:
                    // A non-zero 268 while a hangup is pending in CALLING only clears the pending
                    // hangup; otherwise 268 is accepted only in OUTGOING or INCOMING, where code 0
                    // leads to PREPARE and any other code to END.
                    if (state == CallState.CALLING && hangupPending && code != 0) {
                        hangupPending = false;
                        return 0;
                    }
                    if (state != CallState.OUTGOING && state != CallState.INCOMING) {
                        return ec;
                    } else if (code == 0) {
                        state = CallState.PREPARE;
                        return 0;
                    } else {
                        state = CallState.END;
                        return 0;
                    }
                case 756:
                    // Event 756 is refused with 10018 during a call. When the network is connected
                    // the IM service is chosen, media marks started and request 267 with code 0 is
                    // sent; otherwise the default service is chosen and request 268 carries the
                    // given code. Example: from NONE while connected, the result is serviceClass
                    // ImQav, request 267, state OUTGOING, session active.
                    if (state.ordinal() > CallState.END.ordinal()) {
                        return 10018;
                    }
                    if ((useImChannel = UrgencyCallManager.isNetworkConnected(this.context))) {
                        serviceClass = ECS_ImQavService.class;
                        mediaStarted = true;
                        UrgencyCallManager.getInstance().dispatchRequest(267, 0, 0);
                    } else {
                        serviceClass = defaultServiceClass();
                        mediaStarted = false;
                        UrgencyCallManager.getInstance().dispatchRequest(268, code, 0);
                    }
                    state = CallState.OUTGOING;
                    sessionActive = true;
                    return 0;
                case 757:
                    // A non-zero 757 can end only an INCOMING or PREPARE call with no active
                    // session. Code 0 is refused with 10018 during a call; otherwise it sets
                    // INCOMING and then the nested handleEvent(268, 0), which takes the same lock
                    // again, moves it straight to PREPARE.
                    if (code != 0) {
                        if ((state != CallState.INCOMING && state != CallState.PREPARE) || sessionActive) {
                            return ec;
                        }
                        state = CallState.END;
                        return 0;
                    }
                    if (state.ordinal() > CallState.END.ordinal()) {
                        return 10018;
                    }
                    state = CallState.INCOMING;
                    sessionActive = false;
                    mediaStarted = true;
                    handleEvent(268, code);
                    return 0;
                case 759:
                    // Event 759 first clears a pending hangup; otherwise a non-zero code ends the
                    // call, and code 0 moves only PREPARE to CALLING, posting 269 for an active
                    // session and passing the current cid to the manager.
                    if (state == CallState.CALLING && hangupPending) {
                        hangupPending = false;
                        return 0;
                    }
                    if (code != 0) {
                        state = CallState.END;
                        return 0;
                    }
                    if (state != CallState.PREPARE) {
                        return ec;
                    }
                    state = CallState.CALLING;
                    if (sessionActive) {
                        UrgencyCallManager.getInstance().postWithDataAndArg(269, null, null, code);
                    }
                    UrgencyCallManager.getInstance().notifyCallInfo(CurLiveInfo.getCid());
                    return 0;
                case 760:
                    // From FINISHING, 760 moves to END (posting 270 for an active session). From
                    // CALLING with an active session it stops the service, marks the hangup
                    // pending and posts 758; the check after the switch then returns 10009 while
                    // the hangup is awaited.
                    if (state == CallState.FINISHING) {
                        state = CallState.END;
                        if (sessionActive) {
                            UrgencyCallManager.getInstance().postWithDataAndArg(270, null, null, code);
                        }
                        break;
                    } else if (state == CallState.CALLING) {
                        if (sessionActive) {
                            context.sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_STOP_SERVICE"));
                            hangupPending = true;
                            UrgencyCallManager.getInstance().postWithCallback(758, null);
                            break;
                        } else {
                            // With no active session, the call ends locally: the current call is
                            // removed and cleared when a cid is set, listeners are told, and the
                            // manager resumes.
                            Logger.log("Host exception to exit the room.");
                            state = CallState.END;
                            if (!TextUtils.isEmpty(CurLiveInfo.getCid())) {
                                UrgencyCallManager.getInstance().removeCall(CurLiveInfo.getCid());
                                CurLiveInfo.clear();
                                context.sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_ONGOING_CALL_CHANGED"));
                            }
                            UrgencyCallManager.getInstance().resumeCall();
                        }
                    }
                    break;
                // Event 761 changes nothing in the switch; the check below then moves a CALLING
                // machine with no hangup pending to FINISHING.
                case 761:
                    break;
                // Unknown events are ignored and report success.
                default:
                    return 0;
            }
            // Reached only after events 760 and 761: in CALLING, a pending hangup returns 10009;
            // otherwise an active session broadcasts the end and resumes, and the state becomes
            // FINISHING.
            if (state == CallState.CALLING) {
                if (hangupPending) {
                    return ec;
                } else {
                    if (sessionActive) {
                        context.sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_END_URGENCY_CALL"));
                        UrgencyCallManager.getInstance().resumeCall();
                    }
                    state = CallState.FINISHING;
                }
            }
            return 0;
        }
    }

    public boolean toIdle() {
        // Written without the lock; relies on state being volatile for visibility.
        state = CallState.IDLE;
        return true;
    }

    public boolean isMediaActive() {
        // The static media flag can outlive a call, so it counts only while the state is after
        // END.
        return mediaStarted && state.ordinal() > CallState.END.ordinal();
    }

    public boolean isSessionActive() {
        return sessionActive && state.ordinal() > CallState.END.ordinal();
    }

    public boolean isIdleOrEnded() {
        return state.ordinal() <= CallState.END.ordinal();
    }

    public boolean isImChannel() {
        return useImChannel;
    }

    public boolean isCalling() {
        return state == CallState.CALLING;
    }

    public void release() {
        state = CallState.RELEASE;
    }

    /**
     * Set when a hangup from CALLING with an active session is requested; cleared by the next 759,
     * or by a 268 with a non-zero code.
     */
    private boolean hangupPending;
    private Map<String, CallInfo> pendingCalls = new HashMap<>();
    private Context context;
    private Class<?> serviceClass;

    /**
     * Volatile so the predicate methods, which read it without the lock, see the latest value.
     */
    private volatile CallState state;

    /**
     * Static, so every instance shares the flags of whichever call last set them.
     */
    private static boolean useImChannel;
    private static boolean mediaStarted;
    private static boolean sessionActive;

    /**
     * Static, so handleEvent calls on different instances are serialized as well.
     */
    private static final Object stateLock = new Object();

    public CallStateMachine(Context context) {
        this.context = context;
        this.state = CallState.NONE;
        hangupPending = false;
    }

    private Class<?> defaultServiceClass() {
        return ECS_MediaTextureService.class;
    }
}
