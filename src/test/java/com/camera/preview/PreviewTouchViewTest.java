/*
 * Checks PreviewTouchView's gestures against the camera of a real CameraEncoder under
 * Robolectric's shadows. The pinch is driven by calling the scale listener directly with chosen
 * factors, and zoom is read back from the camera's parameters. A tap must request autofocus, and
 * releasing the encoder must leave its output file behind.
 */
package com.camera.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.camera.encoder.CameraEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScaleGestureDetector;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PreviewTouchViewTest {

    @Test
    public void pinchZoomsWithinTheMaximumAndTouchFocuses() throws Exception {
        // Zoom support and a maximum of 10 are set on camera 0 before the encoder is created, so
        // the view has a zoom range to work in.
        Camera.Parameters params = Camera.open(0).getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", "10");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zoom.mp4");
        CameraEncoder encoder = new CameraEncoder(file.getPath(), 0);
        PreviewTouchView view = new PreviewTouchView(RuntimeEnvironment.getApplication());
        view.setCameraEncoder(encoder);
        Camera camera = encoder.getCamera();

        // The detector field is read directly, which works because the test shares the view's
        // package.
        ScaleGestureDetector detector = view.scaleDetector;
        ShadowScaleGestureDetector pinch = shadowOf(detector);
        pinch.getListener().onScaleBegin(detector);
        pinch.setScaleFactor(1.5f);
        // From zoom 0, a factor of 1.5 is expected to give zoom 5 of the 10 allowed.
        pinch.getListener().onScale(detector);
        assertEquals(5, camera.getParameters().getZoom());
        // A factor of 4 must stop at the maximum of 10.
        pinch.setScaleFactor(4f);
        pinch.getListener().onScale(detector);
        assertEquals(10, camera.getParameters().getZoom());

        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (50, 50) is enough to start autofocus.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        encoder.release();
        assertTrue(file.exists());
    }
}
