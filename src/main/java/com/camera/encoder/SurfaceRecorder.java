/*
 * Binds a frame source to an output Surface through RecorderBase's setSurface, binds it again when
 * the source changes, and releases the Surface once.
 */
package com.camera.encoder;

import android.view.Surface;

public class SurfaceRecorder extends RecorderBase {
    private Surface surface;

    public SurfaceRecorder(final FrameSource source,
            final Surface surface) {
        super(source);
        setSurface(surface);
        this.surface = surface;
    }
    
    public void setFrameSource(final FrameSource frameSource) {
        if(surface==null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        source = frameSource;
        setSurface(surface);
    }
    
    public void release() {
        // stop runs before the Surface is released; nulling it makes a second release skip it and
        // makes setFrameSource throw.
        stop();
        if(surface!=null) {
            surface.release();
            surface = null;
        }
    }
}
