/*
 * Renders the source's external texture into an output surface from the preview's GL thread, by
 * switching briefly to a second EGL context that shares objects with the preview's context and
 * then switching back. The static helpers build the texture, the shader program and the
 * full-screen draw that both contexts use. EGL state is built lazily by the first drawFrame after
 * construction, setSurface or stop, and torn down by stop.
 */
package com.camera.encoder;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the source's frames into a surface, with an EGL context of its own that shares the
 * source's texture with the GL context drawing the preview.
 */
public abstract class RecorderBase {
    /**
     * Requested as 1 in drawFrame's config attributes, so eglChooseConfig only returns configs
     * that carry it.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Passes positions through and maps each texture coordinate by uTexMatrix, the transform the
     * source reads from its SurfaceTexture.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTexCoord;\nvarying vec2 vTexCoord;\n"
            + "void main() {\n  gl_Position = aPosition;\n  vTexCoord = (uTexMatrix * aTexCoord).xy;\n}\n";
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vTexCoord;\nuniform samplerExternalOES sTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}\n";
    /** A full-screen strip: x, y, s, t per vertex. */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1});

    protected FrameSource source;
    private Surface surface;
    private EGLDisplay display;
    /**
     * EGL_NO_CONTEXT means the next drawFrame builds display, context, window surface and program
     * afresh.
     */
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface;
    private int program;

    protected RecorderBase(final FrameSource source) {
        this.source = source;
    }

    /**
     * The surface the next frames go to; the EGL state is made again on the next frame.
     */
    protected void setSurface(final Surface surface) {
        // Destroys the context and EGL surface made for the old surface, which would otherwise
        // stay tied to it.
        stop();
        this.surface = surface;
    }

    /**
     * Draws the source's current frame into the surface, stamped with the frame's time. Called
     * on the preview's GL thread, whose context stays current afterwards.
     */
    public synchronized void drawFrame(final float[] matrix) {
        // Saves the caller's display, surfaces and context so the last step can make them current
        // again.
        final EGLDisplay curDisplay = EGL14.eglGetCurrentDisplay();
        final EGLSurface curDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        final EGLSurface curRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        final EGLContext curContext = EGL14.eglGetCurrentContext();
        if (context == EGL14.EGL_NO_CONTEXT) {
            display = curDisplay;
            final EGLConfig[] configs = new EGLConfig[1];
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
            // Shares with the context current right now, the preview's, which is why the source's
            // texture id is valid here; so the first drawFrame must run with that context current.
            context = EGL14.eglCreateContext(display, configs[0], curContext,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
            // A new context gets its own program, built once that context is current.
            program = 0;
        }
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
        if (program == 0) {
            program = createProgram();
        }
        // The viewport follows the output surface's own size, not the preview viewport set in the
        // other context.
        final int[] size = new int[2];
        EGL14.eglQuerySurface(display, eglSurface, EGL14.EGL_WIDTH, size, 0);
        EGL14.eglQuerySurface(display, eglSurface, EGL14.EGL_HEIGHT, size, 1);
        GLES20.glViewport(0, 0, size[0], size[1]);
        drawTexture(program, source.getTextureId(), matrix);
        // Stamps the frame with the latched camera frame's SurfaceTexture timestamp, in
        // nanoseconds, so the encoded frame carries capture time rather than draw time.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, source.getTimestamp());
        EGL14.eglSwapBuffers(display, eglSurface);
        // Restores the preview's binding so the GLSurfaceView keeps drawing into its own surface
        // after this returns.
        EGL14.eglMakeCurrent(curDisplay, curDraw, curRead, curContext);
    }

    public synchronized void stop() {
        // Does nothing without a context, so repeated calls are harmless; the display is the one
        // captured by the last drawFrame.
        if (context != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            context = EGL14.EGL_NO_CONTEXT;
        }
    }

    /**
     * Needs a current GL context; the returned name is what FrameSource wraps in a SurfaceTexture.
     */
    static int createTexture() {
        final int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        return textures[0];
    }

    static int createProgram() {
        final int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, createShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, createShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int createShader(final int type, final String code) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Draws into the current context and viewport; sTexture is never set, so it keeps its default
     * 0, matching texture unit 0 bound here.
     */
    static void drawTexture(final int program, final int texture, final float[] matrix) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, matrix, 0);
        final int position = GLES20.glGetAttribLocation(program, "aPosition");
        final int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // Stride 16 bytes is one vertex of four floats: position reads the first two from offset
        // 0, and after position(2) the texture coordinates read the last two.
        QUAD.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        GLES20.glEnableVertexAttribArray(position);
        QUAD.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        GLES20.glEnableVertexAttribArray(texCoord);
        // Four vertices as a triangle strip make two triangles covering all of clip space.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
