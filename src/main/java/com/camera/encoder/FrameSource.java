package com.camera.encoder;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * The camera, whose preview frames arrive in an external texture.
 */
public class FrameSource implements SurfaceTexture.OnFrameAvailableListener {
    private Camera camera;
    private int cameraId;
    private SurfaceTexture texture;
    private int textureId;
    /**
     * This is volatile because the listener runs on another thread than the GL thread that reads
     * it.
     */
    private volatile boolean frameAvailable;

    public FrameSource(final int cameraId) {
        this.cameraId = cameraId;
        camera = Camera.open(cameraId);
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Starts the preview into the texture; runs on the thread whose GL context owns it.
     */
    public void start(final int textureId) {
        // A new GL context brings a new texture id, so the old SurfaceTexture is replaced.
        if (texture != null) {
            texture.release();
        }
        this.textureId = textureId;
        texture = new SurfaceTexture(textureId);
        texture.setOnFrameAvailableListener(this);
        startPreview();
    }

    private void startPreview() {
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        camera.startPreview();
    }

    @Override
    public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        frameAvailable = true;
    }

    /**
     * Latches the newest frame into the texture; false when none came since the last call.
     */
    public boolean nextFrame(final float[] matrix) {
        if (!frameAvailable) {
            return false;
        }
        // The flag is cleared before latching, so a frame arriving during updateTexImage sets it
        // again and is not lost.
        frameAvailable = false;
        texture.updateTexImage();
        texture.getTransformMatrix(matrix);
        return true;
    }

    /**
     * The time of the latched frame, in nanoseconds, is used as the encoder's presentation time.
     */
    public long getTimestamp() {
        return texture.getTimestamp();
    }

    /**
     * Opens the next camera and, once a texture exists, previews it there.
     */
    public void switchCamera() {
        closeCamera();
        // The id wraps around. With two cameras, id 1 goes to 0.
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        camera = Camera.open(cameraId);
        // Before start there is no texture yet. start() attaches the preview later.
        if (texture != null) {
            startPreview();
        }
    }

    private void closeCamera() {
        camera.stopPreview();
        camera.release();
    }

    public void release() {
        closeCamera();
        if (texture != null) {
            texture.release();
        }
    }
}
