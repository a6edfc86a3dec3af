/*
 * Adds touch forwarding to the zooming preview: every event still feeds the pinch detector, while
 * single-finger down and move events also go to CameraEncoder.handleTouch.
 */
package com.camera.preview;

import android.content.Context;
import android.view.MotionEvent;

import com.camera.encoder.CameraEncoder;

public class PreviewTouchView extends ZoomGLSurfaceView {
    protected CameraEncoder encoder;
    
    public PreviewTouchView(final Context context) {
        super(context);
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if(scaleDetector != null)
            scaleDetector.onTouchEvent(event);

        if(encoder != null && event.getPointerCount()==1 && event.getAction()==MotionEvent.ACTION_MOVE) {
            encoder.handleTouch(event);
        }
        else if(encoder != null && event.getPointerCount()==1 && event.getAction()==MotionEvent.ACTION_DOWN) {
            encoder.handleTouch(event);
        }
        // Every event is consumed, including multi-finger and up events that are not forwarded.
        return true;
    }
    
    public void setCameraEncoder(final CameraEncoder encoder) {
        this.encoder = encoder;
        // encoder and its camera must be non-null, since setCamera reads the camera's parameters
        // at once.
        setCamera(this.encoder.getCamera());
    }
}
