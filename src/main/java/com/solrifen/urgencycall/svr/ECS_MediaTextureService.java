package com.solrifen.urgencycall.svr;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.WindowManager;

import com.camera.encoder.CameraEncoder;
import com.camera.preview.PreviewTouchView;
import com.common.util.Logger;
import com.solrifen.dao.Call;
import com.solrifen.dao.Message;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.crypto.StorageUtils;
import com.solrifen.urgencycall.model.CurLiveInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * The call without a network: records the scene with the camera, previewed in an overlay, into an
 * MP4 file in the app's storage until the call ends; the file is then kept as a video message of
 * the call, which is flagged for upload.
 */
public class ECS_MediaTextureService extends Service implements UrgencyCallManager.ResultCallback {
    /** The message type the history plays as a video. */
    private static final int MTYPE_VIDEO = 2;

    private CameraEncoder cameraEncoder;
    private PreviewTouchView previewView;
    private WindowManager.LayoutParams previewParams;
    private File videoFile;
    private String cid;
    /** The recording's call, kept from its start: the manager may have ended it when the recording ends. */
    private Call call;

    /**
     * Four actions from the call screens. Stop and end both keep the recording; they differ only
     * in what is posted to the manager.
     */
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solrifen.urgencycall.ACTION_SWITCH_CAMERA".equals(action)) {
                // Switching needs a second camera. The camera info goes out either way, so the
                // screen always learns the id in use.
                if (cameraEncoder != null && UrgencyCallManager.getInstance().getCameraCount() > 1) {
                    cameraEncoder.switchCamera();
                    previewView.setCameraEncoder(cameraEncoder);
                }
                broadcastCameraInfo();
            } else if ("com.solrifen.urgencycall.ACTION_UPDATE_GLVIEW_SIZE".equals(action)) {
                if (previewView != null) {
                    // A missing extra falls back to 1, which keeps the overlay at its starting 1x1
                    // size.
                    previewParams.width = intent.getIntExtra("glview_width", 1);
                    previewParams.height = intent.getIntExtra("glview_height", 1);
                    getWindowManager().updateViewLayout(previewView, previewParams);
                }
            } else if ("com.solrifen.urgencycall.ACTION_STOP_SERVICE".equals(action)) {
                // Stop also posts 759 and 761 before 760; end posts only 760.
                endCall(true);
            } else if ("com.solrifen.urgencycall.ACTION_END_URGENCY_CALL".equals(action)) {
                endCall(false);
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
        IntentFilter filter = new IntentFilter("com.solrifen.urgencycall.ACTION_SWITCH_CAMERA");
        filter.addAction("com.solrifen.urgencycall.ACTION_UPDATE_GLVIEW_SIZE");
        filter.addAction("com.solrifen.urgencycall.ACTION_STOP_SERVICE");
        filter.addAction("com.solrifen.urgencycall.ACTION_END_URGENCY_CALL");
        // From Android 13 a runtime receiver states whether it is exported. Apps targeting Android
        // 14 or later must state it or registration throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(callReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(callReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while recording neither opens the camera again nor starts a new file.
        if (cameraEncoder == null) {
            startRecording();
        }
        // Not sticky, so a killed service is not restarted and does not begin a recording nobody
        // asked for.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // After endCall the encoder is already null, so this stop does nothing and the message is
        // not saved twice.
        unregisterReceiver(callReceiver);
        stopRecording();
        super.onDestroy();
    }

    /**
     * 759 moves the call on to CALLING: the progress screen closes and the call screen (or the
     * silent one) opens. A camera that cannot record, or a refused 759, ends the call.
     */
    @Override
    public void onResult(int what, int error, Object data) {
        // A null encoder means the recording never started or has already stopped. The call is
        // then ended with 270, which carries the error.
        if (error != 0 || cameraEncoder == null) {
            stopRecording();
            UrgencyCallManager.getInstance().postWithDataAndArg(270, null, null, error);
            sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_CALL_ONGOING_CHANGED"));
            stopSelf();
            return;
        }
        sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_CALL_ONGOING_CHANGED"));
        Intent screen = new Intent("com.solrifen.urgencycall.action.ONGOING");
        screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(screen);
    }

    /**
     * Keeps the recording, then reports the end; a hangup the state machine asked for is
     * confirmed first and ended the usual way.
     */
    private void endCall(boolean hangupRequested) {
        // The recording is stopped first so its 299 message is posted ahead of the call's end.
        stopRecording();
        UrgencyCallManager manager = UrgencyCallManager.getInstance();
        if (hangupRequested) {
            manager.postWithDataAndArg(759, null, null, 0);
            manager.postWithDataAndArg(761, null, null, 0);
        }
        manager.postWithDataAndArg(760, null, null, 0);
        stopSelf();
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    private void startRecording() {
        cid = CurLiveInfo.getCid();
        // An ongoing call for the current cid must exist here. This line is outside the try, so an
        // exception here escapes startRecording.
        call = UrgencyCallManager.getInstance().findOngoingCall(cid).getCall();
        String[] dirs = new StorageUtils(this).getExternalDirs(Environment.DIRECTORY_MOVIES);
        // The first external movies folder is used when there is one, else internal storage. There
        // is one file per call id, so restarting the same call reuses the name.
        File dir = dirs != null && dirs[0] != null ? new File(dirs[0]) : getFilesDir();
        videoFile = new File(dir, cid + ".mp4");
        int ec = 0;
        try {
            // Every setup step shares this encoder. Any failure leaves ec at 10081, and 759 is
            // still posted so onResult can end the call.
            cameraEncoder = new CameraEncoder(videoFile.getPath(), 0);
            // 1x1 until the call screen tells the size of its video area.
            previewView = new PreviewTouchView(this);
            previewView.setEGLContextClientVersion(2);
            previewView.setRenderer(cameraEncoder);
            previewView.setCameraEncoder(cameraEncoder);
            // Android 8 and later allow only TYPE_APPLICATION_OVERLAY for app overlays, which
            // needs the draw-over-other-apps permission. Not focusable, so keys go to the windows
            // behind.
            previewParams = new WindowManager.LayoutParams(1, 1, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            previewParams.gravity = Gravity.TOP | Gravity.START;
            getWindowManager().addView(previewView, previewParams);
        } catch (Exception e) {
            Logger.error(e);
            ec = 10081;
        }
        // Passing this routes the answer to 759 back to onResult.
        UrgencyCallManager.getInstance().postWithDataAndArg(759, this, null, ec);
        broadcastCameraInfo();
    }

    private void broadcastCameraInfo() {
        Intent intent = new Intent("com.solrifen.urgencycall.ACTION_CAMERA_INFO_CHANGED");
        // -1 tells the screen there is no camera.
        intent.putExtra("camera_id", cameraEncoder != null ? cameraEncoder.getCameraId() : -1);
        sendBroadcast(intent);
    }

    /**
     * Ends the file and keeps it as the call's message.
     */
    private void stopRecording() {
        if (cameraEncoder == null) {
            return;
        }
        // There is no parent when addView failed, so removing the view would throw.
        if (previewView != null && previewView.getParent() != null) {
            getWindowManager().removeView(previewView);
        }
        // Cleared before release so a later call returns early, even when release or the save
        // throws.
        CameraEncoder encoder = cameraEncoder;
        cameraEncoder = null;
        try {
            encoder.release();
            saveMessage();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The call is marked for upload (flag bit 2) and the file goes to the manager as its new
     * message, with a thumbnail when one can be made.
     */
    private void saveMessage() throws Exception {
        UrgencyCallManager manager = UrgencyCallManager.getInstance();
        // Bit value 2 is ORed in, so the call's other flag bits are kept.
        call.setFlag(call.getFlag() | 2);

        Message message = new Message();
        message.setCall(call);
        message.setCid(cid);
        message.setMtype(MTYPE_VIDEO);
        message.setMname(videoFile.getName());
        message.setPath(videoFile.getPath());
        message.setCtdt(new Date());
        // This can be null for a file it cannot read; the message then has no thumbnail path.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb != null) {
            File thumbFile = manager.thumbFile(cid, 0);
            FileOutputStream out = new FileOutputStream(thumbFile);
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            message.setTpath(thumbFile.getPath());
        }
        // 299 hands the finished message to the manager.
        manager.postWithDataAndArg(299, null, message, 0);
    }
}
