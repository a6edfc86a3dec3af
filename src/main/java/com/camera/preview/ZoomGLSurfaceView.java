/*
 * Turns pinch gestures on a GL surface into camera zoom. setCamera creates a scale detector only
 * when the camera supports zoom; touch events feed it, and its listener writes a zoom level
 * derived from the gesture's scale factor back into the camera parameters. clearCamera drops both
 * camera and detector, so later touches change nothing, and every touch is consumed either way.
 */
package com.camera.preview;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ZoomGLSurfaceView extends GLSurfaceView {
    protected ScaleGestureDetector scaleDetector;
    private Camera camera;
    private int maxZoom;
    
    public ZoomGLSurfaceView(final Context context) {
        super(context);
        initZoom(context);
    }
    
    private void initZoom(final Context context) {
        maxZoom = 0;
    }
    
    public void clearCamera() {
        camera = null;
        scaleDetector = null;
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if(scaleDetector != null) {
            if(!scaleDetector.onTouchEvent(event)) {
            }
        }
        return true;
    }
    
    public void setCamera(final Camera camera) {
        this.camera = camera;
        final Camera.Parameters parameters = this.camera.getParameters();

        if(parameters.isZoomSupported()) {
            maxZoom = parameters.getMaxZoom();
            scaleDetector = new ScaleGestureDetector(getContext(), zoomListener);
        }
    }
    
    private ScaleGestureDetector.SimpleOnScaleGestureListener zoomListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        int startZoom = 0;
        int zoom = 0;

        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            if(camera!=null) {
                final Camera.Parameters p = camera.getParameters();
                
                // onScale returns false, so the detector keeps accumulating and the factor is
                // relative to the gesture start; e.g. maxZoom 30 and startZoom 10 give 25 at
                // factor 1.5, and -5 at factor 0.5, which is clamped to 0 below.
                zoom = startZoom + (int)(maxZoom * (detector.getScaleFactor() - 1f));
                zoom = Math.min(zoom, maxZoom);
                zoom = Math.max(0, zoom);
                p.setZoom(zoom);
                camera.setParameters(p);
            }
            return false;
        }
        
        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {
            // Records the camera's zoom when a pinch starts, the base that onScale adds to.
            startZoom = camera.getParameters().getZoom();
            return true;
        }

        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {
        }
    };
}
