// Stand-in for the Tencent AV SDK context (a device and media server): a local context that enters rooms and answers at once.
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AVContext {

    public interface StartCompleteCallback {
        void onComplete(int result);
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String identifier;
    private AVRoomMulti room;
    private AVRoomMulti.EventListener roomListener;
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();

    public static AVContext createInstance(Context context) {
        return new AVContext();
    }

    public int start(int appId, String accountType, String identifier, String userSig,
                     final StartCompleteCallback callback) {
        // Any non-empty userSig is accepted and success is always posted, and appId and
        // accountType are ignored, whereas the SDK logs in with these and can fail on a bad
        // signature.
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            return 1004;
        }
        this.identifier = identifier;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(0);
            }
        });
        return 0;
    }

    public void stop() {
        if (room != null) {
            exitRoom();
        }
        identifier = null;
    }

    public void destroy() {
        room = null;
        roomListener = null;
    }

    public int enterRoom(final AVRoomMulti.EventListener listener, final AVRoomMulti.EnterParam param) {
        if (identifier == null || room != null) {
            return 1003;
        }
        room = new AVRoomMulti(identifier);
        roomListener = listener;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                audioCtrl.enableMic(param.enableMic);
                audioCtrl.enableSpeaker(param.enableSpeaker);
                listener.onEnterRoomComplete(0, "");
            }
        });
        return 0;
    }

    public int exitRoom() {
        if (room == null) {
            return 1201;
        }
        room = null;
        videoCtrl.closeCamera();
        final AVRoomMulti.EventListener listener = roomListener;
        roomListener = null;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onExitRoomComplete();
            }
        });
        return 0;
    }

    public AVRoomMulti getRoom() {
        return room;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }
}
