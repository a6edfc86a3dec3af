package com.camera.encoder;

import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Records the camera into an MP4 file. As the preview's renderer it draws each camera frame on
 * the preview, then has the recorder draw it into the H.264 encoder, whose output goes to the file.
 */
public class CameraEncoder implements GLSurfaceView.Renderer {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static final int BIT_RATE = 1000000;

    private final FrameSource source;
    private final FrameSink sink;
    private final SurfaceEncoder encoder;
    private final SurfaceRecorder recorder;
    private final float[] matrix = new float[16];
    private int program;
    private boolean recording = true;
    private boolean focusing;

    public CameraEncoder(final String path, final int cameraId) throws IOException {
        // The order matters. The encoder drains into the sink, so the sink comes first. The
        // recorder draws into the encoder's input surface, so the encoder must exist before the
        // recorder.
        sink = new FrameSink(path);
        encoder = new SurfaceEncoder(WIDTH, HEIGHT, BIT_RATE, sink);
        source = new FrameSource(cameraId);
        recorder = new SurfaceRecorder(source, encoder.getInputSurface());
        Matrix.setIdentityM(matrix, 0);
    }

    public Camera getCamera() {
        return source.getCamera();
    }

    public int getCameraId() {
        return source.getCameraId();
    }

    public void switchCamera() {
        // A pending autofocus callback belongs to the camera about to be released. Without this
        // reset, every later touch would be ignored.
        focusing = false;
        source.switchCamera();
    }

    /**
     * A touch on the preview focuses the camera; touches while it focuses are dropped.
     */
    public void handleTouch(final MotionEvent event) {
        if (!focusing) {
            focusing = true;
            getCamera().autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(final boolean success, final Camera camera) {
                    focusing = false;
                }
            });
        }
    }

    /**
     * Ends the file: the encoder flushes its last frames into it before everything is released.
     */
    public synchronized void release() {
        // This is cleared first, under the same lock as onDrawFrame, so no frame touches the
        // objects released below.
        recording = false;
        // The codec is flushed while it and the muxer are still open. The sink is released only
        // after the encoder.
        encoder.drain(true);
        recorder.release();
        encoder.release();
        sink.release();
        source.release();
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        // The program and the texture belong to the new context. Ids from an earlier context are
        // not valid here.
        program = RecorderBase.createProgram();
        source.start(RecorderBase.createTexture());
        // A new GL context: the recorder shares it from the next frame on.
        recorder.stop();
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public synchronized void onDrawFrame(final GL10 gl) {
        if (!recording) {
            return;
        }
        // When no frame came, the matrix keeps the last transform, so the preview redraws the
        // previous frame.
        final boolean newFrame = source.nextFrame(matrix);
        RecorderBase.drawTexture(program, source.getTextureId(), matrix);
        // Only new frames reach the encoder, so each camera frame is encoded once.
        if (newFrame) {
            recorder.drawFrame(matrix);
            encoder.drain(false);
        }
    }
}
