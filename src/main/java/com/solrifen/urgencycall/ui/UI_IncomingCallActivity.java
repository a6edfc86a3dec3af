/*
 * Runs an incoming emergency call from ringing, through the live room, to teardown. onCreate
 * starts the AV context when none exists or is starting, binds the views and registers
 * callStateReceiver. onStart then looks up the pending call by its identity and either joins at
 * once, or animates and rings with a 20-second timer that reports back through onResult. Answering
 * goes through joinLive, which fills the shared CurLiveInfo and MySelfInfo state, enters the room
 * and sends response status 2; onEnterRoomResult then starts the live media. Leaving an answered
 * call quits the room, and onExitRoomResult stops the media and finishes; onDestroy stops the
 * ringtone, tears down the AV context, unregisters the receiver and clears CurLiveInfo.
 */
package com.solrifen.urgencycall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.Logger;
import com.ecguard.soscall.R;
import com.solrifen.urgencycall.ConversationKind;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.av.AvContext;
import com.solrifen.urgencycall.model.CallInfo;
import com.solrifen.urgencycall.model.CurLiveInfo;
import com.solrifen.urgencycall.model.CustomMsgInfo;
import com.solrifen.urgencycall.model.CustomParam;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.solrifen.urgencycall.svr.CallController;
import com.solrifen.urgencycall.svr.RoomController;

import java.util.ArrayList;

/**
 * To play video for conversation and let user to switch scenario and hand up.
 */
public class UI_IncomingCallActivity extends BaseActivity
 implements View.OnClickListener, UrgencyCallManager.ResultCallback,
        RoomController.RoomHelperListener, CallController.CallControllerListener {

    /**
     * Created by playRingtone, then released and set to null by stopRingtone; onStart rings only
     * while it is null, so a second onStart does not start a second player.
     */
    private MediaPlayer ringtonePlayer;
    private ViewGroup incomingLayout;
    private ViewGroup ongoingLayout;
    private Button answerButton;
    private Button exitButton;
    private Button hangupButton;
    private CompoundButton handsFreeButton;
    private CompoundButton muteButton;
    private TextView hostNameText;
    /**
     * Pending call found in onStart; sendResponse, joinLive, updateLocation and the location click
     * dereference it, so they rely on onStart having found the call.
     */
    private CallInfo callInfo;
    private TextView userNameText;
    private ImageView topLeftAnimView;
    private ImageView topRightAnimView;
    /**
     * Null until joinLive gets an initialized AV context; exitCall and quitLive use this null test
     * to tell an answered call from one still ringing.
     */
    private RoomController roomController;
    /**
     * Created with roomController in joinLive; refreshButtons and the mute and hands-free clicks
     * check it for null, while the receiver branches and room callbacks use it directly.
     */
    private CallController mediaController;
    /**
     * From the auto_enter_live extra: when true, onStart skips ringing and joins, and the
     * start-complete broadcast may also trigger the join.
     */
    private boolean autoEnterLive = false;
    /**
     * From the launch_from_noti extra; when true, onStart neither plays the ringtone nor starts
     * the 20-second timer.
     */
    private boolean launchedFromNoti = false;
    /**
     * True only when onCreate started the AV context itself; onStart reads it to decide whether to
     * join directly.
     */
    private boolean avContextCreated = false;
    /**
     * Set once registerActions has run, so unregisterActions never unregisters a receiver that was
     * not registered.
     */
    private boolean actionsRegistered = false;
    /**
     * From the call_identity extra; when empty, onStart replaces it with the found call's cid, and
     * joinLive copies it into CurLiveInfo.
     */
    private String callIdentity;

    /**
     * Handed to roomController as the render view once entering the room succeeds.
     */
    private View videoLayer;

    /**
     * Handles the seven actions from registerActions; any exception in a branch is logged and
     * dropped, so one bad broadcast does not end the call screen.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.d("UI_IncomingCallActivity", "Qav service action = %s", action);

            try {
                if (action.equals("com.solrifen.urgencycall.ACTION_SURFACE_CREATED")) {
                    //startPreview
                    if (!CurLiveInfo.isSilentMode()) {
                        // Silent mode comes from the call type (0) in joinLive; no preview is
                        // started then, and onExitRoomResult skips disableCamera for the same reason.
                        mediaController.openCurrentCamera();
                    }

                    // The status is set whether or not the preview was started.
                    CurLiveInfo.setCurStatus(3);

                }

                else if (action.equals("com.solrifen.urgencycall.ACTION_CAMERA_OPEN_IN_LIVE")) {
                    ArrayList<String> ids = intent
                            .getStringArrayListExtra("ids");

                    Logger.d("UI_IncomingCallActivity", "ids count = %d", ids.size());

                    // Views are requested for the members whose cameras opened, then the mute and
                    // hands-free buttons are synced with the new media state.
                    mediaController.requestViews(ids);
                    refreshButtons();
                }

                else if (action.equals("com.solrifen.urgencycall.ACTION_CAMERA_CLOSE_IN_LIVE")) {
                   
                    Logger.d("UI_IncomingCallActivity", "some one close the video camera.");

                }

                else if (action.equals("com.solrifen.urgencycall.ACTION_SWITCH_VIDEO")) {
                    String id = intent.getStringExtra("identifier");
                    Logger.e("UI_IncomingCallActivity", "switch video enter with id: %s", id);
                }

                else if (action.equals("com.solrifen.urgencycall.ACTION_HOST_LEAVE")) {
                    Toast.makeText(UI_IncomingCallActivity.this, R.string.txt_text_call_message_host_end,
                            Toast.LENGTH_LONG).show();
                    exitCall();
                }

                else if ("com.solrifen.urgencycall.ACTION_START_CONTEXT_COMPLETE".equals(action)) {
                    // A missing result extra reads as 0 and so counts as success.
                    int result = intent.getIntExtra("result", 0);
                    // Without autoEnterLive the user joins with the answer button, so a completed
                    // context alone does not join.
                    if (result == 0 && autoEnterLive) {
                        // start room to join room
                        joinLive();
                    }
                }

                else if ("com.solrifen.urgencycall.ACTION_CALL_LOCATION_CHANGED".equals(action)) {
                    updateLocation();
                }
            }
            catch (Exception e) {
                Logger.e(e);
            }
        }

    };

    private void exitCall() {
        // An answered call stays open; it finishes later from onExitRoomResult after the room stops.
        // A call still ringing leaves as a hang-up does: the ring stops and the screen finishes.
        if (UrgencyCallManager.getInstance().isCallBusy() && roomController != null) {
            quitLive();
        }
        else {
            stopRingtone();
            finish();
        }

        // The call is removed from the manager in both branches, right away, even when the
        // activity finishes only later from onExitRoomResult.
        UrgencyCallManager.getInstance().removeCall(CurLiveInfo.getCid());

    }

    private void quitLive() {
        // Does nothing before joinLive has created the room controller, so back is a no-op until
        // the call is answered.
        if (roomController != null) {
            roomController.quit();

            // Status 6 is sent after the quit request, through the group message that sendResponse
            // builds.
            sendResponse(6);

            UrgencyCallManager.getInstance().postWithData(761,
                    this, null);

        }
    }

    // before onStart
    private void registerActions() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrifen.urgencycall.ACTION_SURFACE_CREATED");
        filter.addAction("com.solrifen.urgencycall.ACTION_CAMERA_OPEN_IN_LIVE");
        filter.addAction("com.solrifen.urgencycall.ACTION_CAMERA_CLOSE_IN_LIVE");
        filter.addAction("com.solrifen.urgencycall.ACTION_SWITCH_VIDEO");
        filter.addAction("com.solrifen.urgencycall.ACTION_HOST_LEAVE");
        filter.addAction("com.solrifen.urgencycall.ACTION_START_CONTEXT_COMPLETE");
        filter.addAction("com.solrifen.urgencycall.ACTION_CALL_LOCATION_CHANGED");

        // From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(callStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(callStateReceiver, filter);
        }
        actionsRegistered = true;
    }

    private void unregisterActions() {
        // onCreate returns before registering when the AV context fails to start.
        if (actionsRegistered) {
            unregisterReceiver(callStateReceiver);
        }
    }

    public void onRoomStateChanged(int state) {

    }

    /**
     * On success the video layer becomes the render view and live media starts; on failure
     * onRoomEnterResult shows the code and finishes, with error type 1.
     */
    @Override
    public void onEnterRoomResult(int roomNum, int result) {
        Intent createResultIntent = new Intent("com.solrifen.urgencycall.ACTION_RECORD_CREATE_RESULT");
        if (result == 0) {
            roomController.setRenderView(videoLayer);
            mediaController.startLive();
        }
        else {
            Logger.d("UI_IncomingCallActivity", "enter room complete = %d", result);
            onRoomEnterResult(1, result);
        }

        // joinLive already broadcast result 0 when it asked to enter; this broadcast carries the
        // real outcome, e.g. a failed entry with code 10001 sends 10001 here.
        createResultIntent.putExtra("result", result);
        sendBroadcast(createResultIntent);
    }

    /**
     * Message 276 serves two timers: a nonzero arg1 is the delayed button refresh from the mute
     * and hands-free clicks, otherwise it is the ring timeout set in onStart. Message 757 with a
     * nonzero arg1 closes the screen.
     */
    @Override
    public void onResult(int what, int arg1, Object data) {
        if (what == 276) {

            if (arg1 != 0) {
                refreshButtons();
            }
            else {
                // If the user answered first, stopRingtone already cleared the player and returns
                // false here, so a late timeout sends no status 3.
                if (stopRingtone()) {
                    sendResponse(3);
                }
            }

        }
        else if (what == 757) {

            if (arg1 != 0) {
                Logger.d("UI_IncomingCallActivity", "Can not enter incoming call state.");
                finish();
            }
        }
    }

    @Override
    public void onViewStateChanged(boolean isHost, String id) {
        Logger.d("UI_IncomingCallActivity", "showVideoView isHost = %s, uid = %s", isHost, id);
        // Remote video is requested only for members other than the host; for the host id this
        // call only logs.
        if (!isHost) {
            AvContext.getInstance().setRemoteVideo(id, 1, true);
        }

    }

    @Override
    public void onFrame(byte[] data, int width, int height, int type, int rotation) {
        // do nothing

    }

    @Override
    public void onStepOut(String[] ids) {
        // Nothing is checked when no host id is stored yet, e.g. before joinLive ran.
        if (null != ids && !TextUtils.isEmpty(CurLiveInfo.getHostID())) {
            for (int i = 0, size = ids.length; i < size; i++) {
                Logger.d("UI_IncomingCallActivity", "memberQuiteLive id " + ids[i]);

                // Only the host leaving while this user has id status 0, the value joinLive sets,
                // ends the call; e.g. ids {"m1", host} runs one exit, for the host entry.
                if (ids[i].equals(CurLiveInfo.getHostID())
                        && MySelfInfo.getInst().getIdStatus() == 0) {
                    UrgencyCallManager.getInstance().resumeCall();
                    exitCall();
                }

            }
        }

    }

    /**
     * Reached on a normal exit and from onQuitError; either way the close broadcast reports 0 and
     * the activity finishes, leaving the AV context to onDestroy.
     */
    @Override
    public void onExitRoomResult(int roomNum, int result) {
        if (!CurLiveInfo.isSilentMode()) {
            mediaController.disableCamera();
        }
        mediaController.stopLive();

        Intent callEndIntent = new Intent("com.solrifen.urgencycall.ACTION_RECORD_CLOSE_RESULT");
        callEndIntent.putExtra("result", 0);
        sendBroadcast(callEndIntent);

        finish();
    }

    @Override
    public void onStepIn(String[] id_status) {
        Logger.d("UI_IncomingCallActivity", "member join live : " + id_status);

    }

    /**
     * Always shows the code and finishes; for error type 1 with a code of 10001 or more it also
     * drops the call, clears CurLiveInfo, resumes the manager and announces the change. E.g. (1,
     * 10001) cleans up, while (1, 1003) only toasts and finishes.
     */
    public void onRoomEnterResult(int errorType, int resultCode) {
        Logger.d("UI_IncomingCallActivity", "enter room result %d", resultCode);

        Toast.makeText(UI_IncomingCallActivity.this,
                getString(R.string.txt_text_call_message_enter_room) + "-(" + resultCode + ")",
                Toast.LENGTH_LONG).show();
        if (errorType == 1 && resultCode >= 10001) {
            UrgencyCallManager.getInstance().removeCall(CurLiveInfo.getCid());
            CurLiveInfo.clear();

            UrgencyCallManager.getInstance().resumeCall();

            sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_ONGOING_CALL_CHANGED"));
        }

        finish();
    }

    @Override
    public void onCameraVideo(String[] id_names) {
        Logger.d("UI_IncomingCallActivity", "already in live : " + id_names);
    }

    @Override
    public void onQuitError(int idStatus, int errCode) {
        Logger.d("UI_IncomingCallActivity", "quit room error = %d", errCode);
        // A failed quit is still handled as an exit, so media stops and the screen closes.
        onExitRoomResult(idStatus, errCode);
    }

    @Override
    public void onCameraSwitched(int cameraId) {
        Logger.d("UI_IncomingCallActivity", "camera switched: %d", cameraId);
    }

    /**
     * Posts message 265 with a group custom message, command 4356, to the call's cgid, carrying
     * the current cid and the given status; it is called with 2 on join, 3 on ring timeout, 4 on
     * hang-up and 6 on quit. It dereferences callInfo, so onStart must have found the call.
     */
    void sendResponse(int status) {

        CustomMsgInfo customInfo = new CustomMsgInfo(ConversationKind.GROUP_TYPE, callInfo
                .getCall().getCgid(), 4356,
                CustomParam.responseParam(CurLiveInfo.getCid(), status));

        UrgencyCallManager.getInstance().postWithData(265,
                this, customInfo);

    }

    /**
     * Plays the default ringtone on the ring stream, looping until stopRingtone; prepare runs
     * synchronously, and any failure is only logged, leaving the screen silent.
     */
    void playRingtone() {
        try {
            Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            ringtonePlayer = new MediaPlayer();
            ringtonePlayer.setDataSource(UI_IncomingCallActivity.this, ringUri);
            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
            ringtonePlayer.setLooping(true);
            ringtonePlayer.prepare();
            ringtonePlayer.start();
        }
        catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Returns true only when a playing ringtone was stopped; with no player, or when a call
     * throws, it returns false.
     */
    boolean stopRingtone() {
        try {
            // A player that is not playing (its preparation failed) is released and cleared too,
            // but the call returns false; the 276 handler relies on this false to skip the timeout
            // response.
            if (null != ringtonePlayer) {
                boolean playing = ringtonePlayer.isPlaying();
                if (playing) {
                    ringtonePlayer.stop();
                }
                ringtonePlayer.release();
                ringtonePlayer = null;
                return playing;
            }
        }
        catch (Exception e) {
            Logger.e(e);
        }

        return false;
    }

    /**
     * INVISIBLE hides the incoming controls but keeps their layout space; the two animations
     * started in onStart are stopped here.
     */
    void showOngoingUi() {
        hostNameText.setText(callInfo.getUserName());
        incomingLayout.setVisibility(View.INVISIBLE);
        ongoingLayout.setVisibility(View.VISIBLE);

        topLeftAnimView.clearAnimation();
        topRightAnimView.clearAnimation();

    }

    void refreshButtons() {
        // A no-op before joinLive creates mediaController; mute shows checked while the mic is
        // disabled, hands-free when the audio output mode is 1.
        if (null != mediaController) {
            muteButton.setChecked(mediaController.isMicEnabled() ? false : true);
            handsFreeButton.setChecked(UrgencyCallManager.getInstance().getAudioOutputMode() == 1);
        }
    }

    void joinLive() {
        // Without an initialized AV context only a toast is shown and no room is entered, while
        // the ongoing layout set by the caller stays up.
        if (!AvContext.getInstance().isInitialized()) {
            Toast.makeText(UI_IncomingCallActivity.this, R.string.txt_text_call_message_avcontext,
                    Toast.LENGTH_LONG).show();
        }
        else {
            roomController =
                    new RoomController(getApplicationContext(), UI_IncomingCallActivity.this);

            mediaController = new CallController(UI_IncomingCallActivity.this, true, false);

            // Id status 0 is what onStepOut tests before ending the call; onStart finishes the
            // screen when it finds status 1.
            MySelfInfo.getInst().setIdStatus(0);
            MySelfInfo.getInst().setJoinRoomWay(false);

            // CurLiveInfo is filled before entering the room; the receiver, onStepOut and
            // onExitRoomResult read host id, silent mode and cid from it.
            CurLiveInfo.setHostID(callInfo.getCall().getUid());
            CurLiveInfo.setHostName(callInfo.getUserName());
            // The room number arrives as a string, e.g. crid "1234" gives room 1234.
            CurLiveInfo.setRoomNum(Integer.parseInt(callInfo.getCall().getCrid()));
            CurLiveInfo.setGroupId(callInfo.getCall().getCgid());
            CurLiveInfo.setCid(callIdentity);

            CurLiveInfo.setSilentMode(callInfo.getCall().getCtype() == 0 ? true : false);

            roomController.enterLiveRoom();

            // Status 2 is sent right after the enter request, without waiting for
            // onEnterRoomResult.
            sendResponse(2);

            refreshButtons();

            Intent createResultIntent = new Intent("com.solrifen.urgencycall.ACTION_RECORD_CREATE_RESULT");
            createResultIntent.putExtra("result", 0);
            sendBroadcast(createResultIntent);
        }
    }

    private View locationLayout;
    private TextView locationText;

    void updateLocation() {
        // Returns early before onCreate has bound the views, or when the call has no address,
        // leaving the location row as it is.
        if (null == locationLayout || TextUtils.isEmpty(callInfo.getAddress())) {
            return;
        }

        Logger.d("UI_IncomingCallActivity", "update location for UI: %s", callInfo.getAddress());

        locationLayout.setVisibility(View.VISIBLE);
        locationText.setText(callInfo.getAddress());
    }

    @Override
    public void onBackPressed() {
        // While busy, back quits the room (a no-op before joinLive) and does not leave by itself;
        // otherwise the default back finishes, and onDestroy stops the ringtone.
        if (UrgencyCallManager.getInstance().isCallBusy()) {
            // exit Group call
            quitLive();

            Logger.d("UI_IncomingCallActivity", "quit live when back.");
        }
        else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_answer_call) {
            // The ring stops and the ongoing layout shows before joining, so the layout changes
            // even when joinLive only toasts.
            stopRingtone();

            showOngoingUi();

            joinLive();

        }
        else if (view.getId() == R.id.btn_exit_call) {
            // exit Group call
            quitLive();

        }
        else if (view.getId() == R.id.btn_hangup_call) {
            // hang up before group call established.
            stopRingtone();

            // Status 4 goes out before finish; onDestroy then tears down the AV context and the
            // receiver.
            sendResponse(4);
            finish();

        }
        else if (view.getId() == R.id.btn_mute) {
            if (null != mediaController) {
                // A refresh is scheduled only when the toggle returns true; otherwise the buttons
                // keep their state.
                if (mediaController.toggleMic()) {
                    // The button refresh follows 2 s later, with arg1 1 so the 276 handler
                    // refreshes instead of treating it as a ring timeout.
                    UrgencyCallManager.getInstance().startMessageDelayed(
                            276, this, 1, 0, null, 2000L);
                }
            }
        }
        else if (view.getId() == R.id.btn_hands_free) {
            if (null != mediaController) {
                    // Same delayed refresh as for mute, so the hands-free button follows the new
                    // output mode 2 s later.
                    if (mediaController.toggleAudioOutput()) {
                        UrgencyCallManager.getInstance().startMessageDelayed(
                                276, this, 1, 0, null, 2000L);
                    }
            }
        }
        else if (view.getId() == R.id.ll_location) {
            Intent mapIntent = new Intent(this, UI_LocationMapActivity.class);
            mapIntent.putExtra("map_lati", callInfo.getLati());
            mapIntent.putExtra("map_longi", callInfo.getLongi());
            mapIntent.putExtra("map_name", callInfo.getAddress());
            // NO_HISTORY drops the map screen from the back stack once it is left; coming back
            // runs onStart again, which returns early because CurLiveInfo already has a cid.
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(mapIntent);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the call screen appear over the lock screen and keep the display on
        // while it is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Logger.d("UI_IncomingCallActivity", "onCreate.");

        setContentView(R.layout.activity_ui_incoming_call);

        launchedFromNoti = getIntent().getBooleanExtra("launch_from_noti", false);

        autoEnterLive = getIntent().getBooleanExtra("auto_enter_live", false);

        // The AV context is started only when none exists and none is starting; a nonzero
        // startContext result closes the screen before any view is bound.
        if (!AvContext.getInstance().hasContext() && !AvContext.getInstance().isStarting()) {
            AvContext.getInstance().init(this);
            // app id and account type of the video service
            AvContext.getInstance().setup(0,
                    "YOUR_ACCOUNT_TYPE", MySelfInfo.getInst().getUid(),
                    MySelfInfo.getInst().getUserSig());

            if (AvContext.getInstance().startContext() != 0) {
                Logger.d("UI_IncomingCallActivity", "Create AV Context error.");
                finish();
                return;
            }
            else {
                avContextCreated = true;
            }

        }

        // Message 757 with arg 0 is posted before the views are bound; a nonzero reply in onResult
        // finishes the screen.
        UrgencyCallManager.getInstance().postWithDataAndArg(
                757, this, null, 0);

        incomingLayout = (ViewGroup) findViewById(R.id.rl_incoming_call);
        ongoingLayout = (ViewGroup) findViewById(R.id.rl_ongoing_call);

        answerButton = (Button) findViewById(R.id.btn_answer_call);
        exitButton = (Button) findViewById(R.id.btn_exit_call);
        hangupButton = (Button) findViewById(R.id.btn_hangup_call);

        handsFreeButton = (CompoundButton) findViewById(R.id.btn_hands_free);
        muteButton = (CompoundButton) findViewById(R.id.btn_mute);

        answerButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);

        handsFreeButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);

        hostNameText = (TextView) findViewById(R.id.tv_host_name);

        userNameText = (TextView) findViewById(R.id.tv_name);

        videoLayer = findViewById(R.id.av_video_layer_ui);

        locationLayout = findViewById(R.id.ll_location);
        locationText = (TextView) findViewById(R.id.tv_display_location);
        locationLayout.setOnClickListener(this);

        TextPaint tvPaint = locationText.getPaint();
        // Underlines the address shown in the clickable location row.
        tvPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        topLeftAnimView = (ImageView) findViewById(R.id.iv_animation_top_left);
        topRightAnimView = (ImageView) findViewById(R.id.iv_animation_top_right);

        callIdentity = getIntent().getStringExtra("call_identity");

        // Registered last, after the views that the receiver's branches update are bound.
        registerActions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.d("UI_IncomingCallActivity", "incoming destroy.");

        try {
            stopRingtone();

            // The AV context is stopped and destroyed whether or not avContextCreated is set; all
            // steps share one try block, so a failure skips the ones after it.
            AvContext.getInstance().stopContext();
            AvContext.getInstance().destroy();

            unregisterActions();
            UrgencyCallManager.getInstance().releaseWakeLock();
            // Message 757 goes out again with arg 10081 and no callback, after the wake lock is
            // released.
            UrgencyCallManager.getInstance().postWithDataAndArg(
                    757, null, null, 10081);

            // Cleared last, so the next call screen starts with no cid and does not take the early
            // return in onStart.
            CurLiveInfo.clear();
        }
        catch (Exception e) {
            Logger.e(e);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // A cid already set, e.g. by an earlier onStart before the map screen was opened, skips
        // all setup; id status 1 also closes the screen.
        if (!TextUtils.isEmpty(CurLiveInfo.getCid())) {
            if (MySelfInfo.getInst().getIdStatus() == 1) {
                Logger.d("UI_IncomingCallActivity", "Cur user is HOST now?");
                finish();
            }

            return;
        }

        callInfo = UrgencyCallManager.getInstance().findPendingCall(callIdentity);
        if (null == callInfo) {
            
            Logger.d("UI_IncomingCallActivity", "call info is null!!!!");
            
            // With no matching pending call, the manager's call handling is paused and the screen
            // closes.
            UrgencyCallManager.getInstance().pauseCall();
            
            finish();
            return;
        }

        if (TextUtils.isEmpty(callIdentity)) {
            callIdentity = callInfo.getCall().getCid();
        }
        
        Logger.d("UI_IncomingCallActivity", "onStart: %s", callIdentity);
        
        // Setting the cid here is what makes a later onStart return early.
        CurLiveInfo.setCid(callIdentity);

        if (autoEnterLive) {
            showOngoingUi();

            // Join at once only if the AV context was not started here;
            // otherwise the start-complete broadcast joins the live.
            if (!avContextCreated) {
                joinLive();
            }

        }
        else {

            // The left image uses the _100 variant of the left-to-right animation; showOngoingUi
            // clears both.
            Animation leftToRight = AnimationUtils.loadAnimation(this, R.anim.animation_left2right);
            Animation leftToRight100 = AnimationUtils.loadAnimation(this, R.anim.animation_left2right_100);

            topLeftAnimView.startAnimation(leftToRight100);
            topRightAnimView.startAnimation(leftToRight);

            userNameText.setText(callInfo.getUserName());

            // Rings only when not opened from a notification and not already ringing; the 20 s
            // timer comes back to onResult as message 276.
            if (!launchedFromNoti && null == ringtonePlayer) {
                playRingtone();

                UrgencyCallManager.getInstance().postDelayed(
                        276, this, 20 * 1000L);
            }
        }

        // Runs on both paths; later address changes arrive through ACTION_CALL_LOCATION_CHANGED.
        updateLocation();

    }
}
