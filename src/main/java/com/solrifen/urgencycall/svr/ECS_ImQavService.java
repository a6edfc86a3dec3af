/*
 * Runs one outgoing live call from setup to teardown. onStartCommand creates the controllers and
 * an overlay SurfaceView, then starts the AV context; a successful start broadcast enters the
 * room. onEnterRoomResult starts live video and posts 759 with this service as callback, and
 * onResult then opens the call screen, creates the IM group of active contacts and starts
 * locating. Every exit goes through endCall, which quits the room, and onExitRoomResult or
 * onQuitError then posts the closing results and stops the service.
 */
package com.solrifen.urgencycall.svr;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.common.util.Logger;
import com.solrifen.dao.Contact;
import com.solrifen.urgencycall.ConversationKind;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.av.AvContext;
import com.solrifen.urgencycall.im.ImCallback;
import com.solrifen.urgencycall.im.ImManager;
import com.solrifen.urgencycall.model.CallInfo;
import com.solrifen.urgencycall.model.CurLiveInfo;
import com.solrifen.urgencycall.model.CustomMsgInfo;
import com.solrifen.urgencycall.model.CustomParam;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.solrifen.urgencycall.store.CallDataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The caller's live call: the AV room as host, an IM group of the active contacts with the invite
 * and the caller's location, and the call screen's switches. Started by the call's state machine.
 */
public class ECS_ImQavService extends Service implements RoomController.RoomHelperListener,
        CallController.CallControllerListener, LocationHelper.LocationListener, ImCallback,
        UrgencyCallManager.ResultCallback {

    private static final String TAG = "ECS_ImQavService";

    private RoomController roomController;
    private CallController callController;
    private LocationHelper locationHelper;
    private View renderView;
    /**
     * Set once the call is confirmed in onResult; at exit it decides whether 270 is also posted.
     */
    private boolean callStarted = false;
    /**
     * Set once by endCall and never cleared. It stops the receiver, onResult and onLocation from
     * acting during teardown.
     */
    private boolean ending = false;
    /**
     * Set only by ACTION_STOP_SERVICE, so an exit caused by failure does not post the confirmation
     * results.
     */
    private boolean hangupRequested = false;
    /**
     * Each side checks the other's state: location reaches the group on whichever comes later, the
     * first fix or group creation.
     */
    private boolean located = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A call that is ending answers nothing more.
            if (ending) {
                return;
            }
            if ("com.solrifen.urgencycall.ACTION_START_CONTEXT_COMPLETE".equals(action)) {
                // A missing extra reads as 0 and is treated as success.
                int result = intent.getIntExtra("result", 0);
                if (result == 0) {
                    roomController.enterLiveRoom();
                } else {
                    failCall(result);
                }
            } else if ("com.solrifen.urgencycall.ACTION_SWITCH_CAMERA".equals(action)) {
                callController.switchCamera();
            } else if ("com.solrifen.urgencycall.ACTION_HANDS_FREE_SWITCH".equals(action)) {
                callController.toggleAudioOutput();
                sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_HANDS_FREE_CHANGED"));
            } else if ("com.solrifen.urgencycall.ACTION_UPDATE_GLVIEW_SIZE".equals(action)) {
                // Missing extras fall back to 1 by 1, the same size the overlay starts at.
                roomController.setVideoSize(intent.getIntExtra("glview_width", 1), intent.getIntExtra("glview_height", 1));
            } else if ("com.solrifen.urgencycall.ACTION_STOP_SERVICE".equals(action)) {
                // The state machine asked for the hangup; it is confirmed once the room is left.
                hangupRequested = true;
                endCall();
            } else if ("com.solrifen.urgencycall.ACTION_END_URGENCY_CALL".equals(action)) {
                // Ends the call without setting hangupRequested, so exit posts no confirmation.
                endCall();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrifen.urgencycall.ACTION_START_CONTEXT_COMPLETE");
        filter.addAction("com.solrifen.urgencycall.ACTION_SWITCH_CAMERA");
        filter.addAction("com.solrifen.urgencycall.ACTION_HANDS_FREE_SWITCH");
        filter.addAction("com.solrifen.urgencycall.ACTION_UPDATE_GLVIEW_SIZE");
        filter.addAction("com.solrifen.urgencycall.ACTION_STOP_SERVICE");
        filter.addAction("com.solrifen.urgencycall.ACTION_END_URGENCY_CALL");
        // From API 33, RECEIVER_NOT_EXPORTED can be passed to keep other apps' broadcasts out;
        // older versions register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // Receives IM callbacks such as onGroupCreated; onDestroy clears it again.
        UrgencyCallManager.getInstance().setImListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command builds the call; later ones return at once.
        if (roomController != null) {
            return START_NOT_STICKY;
        }
        MySelfInfo.getInst().setJoinRoomWay(true);
        roomController = new RoomController(this, this);
        callController = new CallController(this, true);

        // The video is drawn in an overlay window; the call screen sizes it, 1x1 while hidden.
        renderView = new SurfaceView(this);
        // Overlay window type from API 26 onward, phone type before. It is not focusable or
        // touchable, so the screen beneath keeps all input.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(1, 1,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(renderView, lp);

        AvContext av = AvContext.getInstance();
        av.init(this);
        // app id and account type of the video service
        av.setup(0, "YOUR_ACCOUNT_TYPE", MySelfInfo.getInst().getUid(), MySelfInfo.getInst().getUserSig());
        // An immediate start error fails the call; otherwise the receiver handles the broadcast
        // result.
        int ec = av.startContext();
        if (ec != 0) {
            failCall(ec);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate and onStartCommand: receiver, IM listener, location, overlay,
        // then the AV context is stopped before it is destroyed.
        unregisterReceiver(receiver);
        UrgencyCallManager.getInstance().setImListener(null);
        if (locationHelper != null) {
            locationHelper.release();
        }
        if (renderView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(renderView);
        }
        AvContext.getInstance().stopContext();
        AvContext.getInstance().destroy();
    }

    /**
     * Posts 759 with the error code as argument, then tears the call down through endCall.
     */
    private void failCall(int code) {
        Logger.info(TAG, "call failed = %d", code);
        UrgencyCallManager.getInstance().postWithDataAndArg(759, null, null, code);
        endCall();
    }

    /**
     * Tells the contacts the call ends and leaves the room; onExitRoomResult finishes it.
     */
    private void endCall() {
        // Runs once; every later exit path returns here.
        if (ending) {
            return;
        }
        ending = true;
        if (locationHelper != null) {
            locationHelper.stopLocating();
        }
        // The end command goes to the group before the live stream stops and the room is quit; it
        // is skipped when no group exists yet.
        sendToGroup(UrgencyCallManager.CMD_CALL_END, CustomParam.callParam(CurLiveInfo.getCid()));
        callController.stopLive();
        roomController.quit();
    }

    private void sendToGroup(int cmd, CustomParam param) {
        // Nothing is sent until onGroupCreated has stored a group id.
        if (CurLiveInfo.getGroupId() != null) {
            UrgencyCallManager.getInstance().postWithData(265, null,
                    new CustomMsgInfo(ConversationKind.GROUP_TYPE, CurLiveInfo.getGroupId(), cmd, param));
        }
    }

    private void sendLocation(CallInfo info) {
        if (info != null && located) {
            sendToGroup(UrgencyCallManager.CMD_CALL_LOCATION, CustomParam.locationParam(CurLiveInfo.getCid(),
                    info.getLongi(), info.getLati(), info.getAddress()));
        }
    }

    @Override
    public void onResult(int what, int error, Object data) {
        // Reacts only to result 759, and not once teardown has begun.
        if (what != 759 || ending) {
            return;
        }
        if (error != 0) {
            endCall();
            return;
        }
        // The call is on: the progress screen closes, the call screen (or the silent one) opens,
        // and the contacts are invited.
        callStarted = true;
        sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_CALL_ONGOING_CHANGED"));
        Intent screen = new Intent("com.solrifen.urgencycall.action.ONGOING");
        screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(screen);

        List<String> members = new ArrayList<String>();
        // Group members are the ctid of each active contact in the cache.
        for (Contact contact : CallDataCache.getInstance().getActiveContacts()) {
            members.add(contact.getCtid());
        }
        ImManager.getInstance().createGroup(CurLiveInfo.getCid(), MySelfInfo.getInst().getNickName(), members);

        // Location starts only after the call is confirmed; updates arrive in onLocation.
        locationHelper = new LocationHelper(this, this);
        locationHelper.startLocating();
    }

    @Override
    public void onEnterRoomResult(int idStatus, int errCode) {
        if (errCode != 0) {
            failCall(errCode);
            return;
        }
        // The overlay becomes the render surface only after the room is entered.
        roomController.setRenderView(renderView);
        callController.initPreviewChangeCallback();
        callController.startLive();
        if (CurLiveInfo.isSilentMode()) {
            // Silent mode mutes speaker output for the whole call.
            callController.disableSpeaker();
        }
        // Passing this service as the callback routes the result to onResult, which opens the call
        // screen.
        UrgencyCallManager.getInstance().postWithDataAndArg(759, this, null, 0);
    }

    @Override
    public void onExitRoomResult(int idStatus, int errCode) {
        UrgencyCallManager manager = UrgencyCallManager.getInstance();
        if (hangupRequested) {
            // Confirms the requested hangup, then ends the call the usual way.
            manager.postWithDataAndArg(759, null, null, 0);
            manager.postWithDataAndArg(761, null, null, 0);
        }
        // Posted on every exit, carrying the exit error code.
        manager.postWithDataAndArg(760, null, null, errCode);
        // A call that never reached onResult's success also posts 270 and tells the screens the
        // ongoing state changed.
        if (!callStarted) {
            manager.postWithDataAndArg(270, null, null, errCode);
            sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_CALL_ONGOING_CHANGED"));
        }
        // Stopping the service leads to onDestroy, which releases the overlay and the AV context.
        stopSelf();
    }

    @Override
    public void onQuitError(int idStatus, int errCode) {
        // A quit error is finished exactly like a normal exit.
        onExitRoomResult(idStatus, errCode);
    }

    @Override
    public void onStepIn(String[] ids) {
        Logger.info(TAG, "members in: %d", ids.length);
    }

    @Override
    public void onStepOut(String[] ids) {
        Logger.info(TAG, "members out: %d", ids.length);
    }

    @Override
    public void onCameraVideo(String[] ids) {
        Logger.info(TAG, "member cameras: %d", ids.length);
    }

    @Override
    public void onViewStateChanged(boolean isRemove, String viewId) {
    }

    @Override
    public void onCameraSwitched(int cameraId) {
        // The call screen reads the camera's facing: 1 front, 0 back.
        Intent intent = new Intent("com.solrifen.urgencycall.ACTION_CAMERA_INFO_CHANGED");
        intent.putExtra("camera_id", callController.isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK);
        sendBroadcast(intent);
    }

    @Override
    public void onFrame(byte[] buffer, int len, int format, int height, int width) {
    }

    @Override
    public void onLocation(int error, double latitude, double longitude, float accuracy, String address, String reason) {
        CallInfo info = UrgencyCallManager.getInstance().findOngoingCall(CurLiveInfo.getCid());
        // Ignores failed fixes, calls no longer listed as ongoing, and any fix during teardown.
        if (error != 0 || info == null || ending) {
            return;
        }
        // Stored on the ongoing call, so sendLocation reads the latest fix from it.
        info.setLati(latitude);
        info.setLongi(longitude);
        info.setAddress(address);
        located = true;
        sendLocation(info);
    }

    @Override
    public void onStatus(String module, int status, String desc) {
    }

    @Override
    public void onGroupCreated(String groupId) {
        Logger.info(TAG, "call group %s", groupId);
        // Storing the id lets sendToGroup reach the group, and the call record keeps it as its
        // cgid.
        CurLiveInfo.setGroupId(groupId);
        CallInfo info = UrgencyCallManager.getInstance().findOngoingCall(CurLiveInfo.getCid());
        if (info != null) {
            info.getCall().setCgid(groupId);
        }
        // The invite carries the call id, the room number as text, and a mode flag of 1 for normal
        // or 0 for silent.
        sendToGroup(UrgencyCallManager.CMD_CALL_INVITE, CustomParam.inviteParam(CurLiveInfo.getCid(),
                String.valueOf(CurLiveInfo.getRoomNum()), CurLiveInfo.isSilentMode() ? 0 : 1));
        // Sends the location right away if a fix already arrived before the group existed.
        sendLocation(info);
    }

    @Override
    public void onOperationError(int what, int errCode, String logInfo) {
        Logger.info(TAG, "IM operation %d error = %d, %s", what, errCode, logInfo);
    }

    @Override
    public void onUserStateChanged(boolean status, String msg) {
    }

    @Override
    public void onForceOffline() {
    }

    @Override
    public void onUserSigExpired() {
    }

    @Override
    public void onMessageSent(int activityTag, boolean succ) {
    }

    @Override
    public void onCustomMessage(CustomMsgInfo info) {
    }

    @Override
    public void onVideoRecordResult(String fileName, int errId, String errinfo) {
    }

    @Override
    public void onMembersInvited(List<String> list) {
    }

    @Override
    public void onStopRecordResult(List<String> videoList, int errId, String errinfo) {
    }

    @Override
    public void onLoginFailed(boolean isLogin, int errId, String errinfo) {
    }

    @Override
    public void onOfflinePush(int chatType, String identifier, String sessionid) {
    }

    @Override
    public void onMembersDeleted(List<String> list) {
    }

    @Override
    public void onGroupMembers(List<String> list) {
    }

    @Override
    public void onGroupOwner(String identifier) {
    }
}
