// Stand-in for the Tencent AV SDK video control (cameras): switches the camera state and answers.
package com.tencent.av.sdk;

public class AVVideoCtrl {

    public interface CameraPreviewChangeCallback {
        void onCameraPreviewChangeCallback(int cameraId);
    }

    public interface LocalVideoPreProcessCallback {
        void onFrameReceive(VideoFrame frame);
    }

    public static class VideoFrame {
        public byte[] data;
        public int dataLen;
        public int width;
        public int height;
        public int videoFormat;
    }

    public static class EnableCameraCompleteCallback {
        protected void onComplete(boolean enabled, int errCode) {
        }
    }

    public static class SwitchCameraCompleteCallback {
        /**
         * srcId is the camera switched away from; result is 0 on success.
         */
        protected void onComplete(int srcId, int result) {
        }
    }

    private int cameraId = -1;
    private CameraPreviewChangeCallback previewCallback;
    private LocalVideoPreProcessCallback preProcessCallback;

    public void setCameraPreviewChangeCallback(CameraPreviewChangeCallback callback) {
        previewCallback = callback;
    }

    /**
     * The callback is stored but never called, since no frames are captured; the SDK calls it for
     * each local camera frame.
     */
    public void setLocalVideoPreProcessCallback(LocalVideoPreProcessCallback callback) {
        preProcessCallback = callback;
    }

    public int enableCamera(final int id, final boolean enable, final EnableCameraCompleteCallback callback) {
        cameraId = enable ? id : -1;
        AVContext.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(enable, 0);
                if (enable && previewCallback != null) {
                    previewCallback.onCameraPreviewChangeCallback(id);
                }
            }
        });
        return 0;
    }

    public int switchCamera(final int id, final SwitchCameraCompleteCallback callback) {
        final int src = cameraId;
        final int err = cameraId < 0 ? 1 : 0;
        if (err == 0) {
            cameraId = id;
        }
        AVContext.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(src, err);
                if (err == 0 && previewCallback != null) {
                    previewCallback.onCameraPreviewChangeCallback(id);
                }
            }
        });
        return 0;
    }

    void closeCamera() {
        cameraId = -1;
    }

    /**
     * Always null here, unlike the SDK, which returns the Android camera object in use while a
     * camera is open.
     */
    public Object getCamera() {
        return null;
    }

    public Object getCameraPara() {
        return null;
    }
}
