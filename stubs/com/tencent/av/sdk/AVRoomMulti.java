// Stand-in for the Tencent AV SDK multi-user room: holds its own endpoint and answers view requests.
package com.tencent.av.sdk;

public class AVRoomMulti {

    public interface EventListener {
        void onEnterRoomComplete(int result, String reason);

        void onExitRoomComplete();

        void onRoomEvent(int eventId, int error, Object message);

        void onRoomDisconnect(int errCode, String errMsg);

        void onPrivilegeDiffNotify(int privilege);

        void onSemiAutoRecvCameraVideo(String[] identifiers);

        void onSemiAutoRecvScreenVideo(String[] identifiers);

        void onSemiAutoRecvMediaFileVideo(String[] identifiers);

        void onCameraSettingNotify(int width, int height, int bitrate);

        void onDisableAudioIssue();

        void onHwStateChangeNotify(boolean hwEnc, boolean hwDec, boolean change, String message);

        void onEndpointsUpdateInfo(int eventId, String[] identifiers);

        void onSwitchRoomComplete(int result, String reason);
    }

    public interface RequestViewListCompleteCallback {
        void OnComplete(String[] identifiers, AVView[] views, int result, int errorCode, String errorInfo);
    }

    public static class EnterParam {
        int roomId;
        long authBits;
        String controlRole;
        boolean autoCreateRoom;
        boolean enableMic;
        boolean enableSpeaker;
        int audioCategory;
        int videoRecvMode;

        public static class Builder {
            private final EnterParam param = new EnterParam();

            public Builder(int roomId) {
                param.roomId = roomId;
            }

            public Builder auth(long authBits, byte[] authBuffer) {
                param.authBits = authBits;
                return this;
            }

            public Builder avControlRole(String role) {
                param.controlRole = role;
                return this;
            }

            public Builder autoCreateRoom(boolean autoCreate) {
                param.autoCreateRoom = autoCreate;
                return this;
            }

            public Builder isEnableMic(boolean enable) {
                param.enableMic = enable;
                return this;
            }

            public Builder isEnableSpeaker(boolean enable) {
                param.enableSpeaker = enable;
                return this;
            }

            public Builder audioCategory(int category) {
                param.audioCategory = category;
                return this;
            }

            public Builder videoRecvMode(int mode) {
                param.videoRecvMode = mode;
                return this;
            }

            public EnterParam build() {
                return param;
            }
        }
    }

    private final AVEndpoint self;

    AVRoomMulti(String identifier) {
        this.self = new AVEndpoint(identifier);
    }

    /**
     * Only the local member is known here, so any other identifier gives null, unlike the SDK
     * room, which holds an endpoint for each member present.
     */
    public AVEndpoint getEndpointById(String identifier) {
        return self.getId().equals(identifier) ? self : null;
    }

    public int requestViewList(String[] identifiers, final AVView[] views, int count,
                               final RequestViewListCompleteCallback callback) {
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (getEndpointById(identifiers[i]) != null) {
                n++;
            }
        }
        final String[] shown = new String[n];
        n = 0;
        for (int i = 0; i < count; i++) {
            if (getEndpointById(identifiers[i]) != null) {
                shown[n++] = identifiers[i];
            }
        }
        AVContext.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete(shown, views, 0, 0, "");
            }
        });
        return 0;
    }
}
