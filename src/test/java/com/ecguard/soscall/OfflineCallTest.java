/*
 * Drives two calls with no active network, then checks that both land in the record history with a
 * recorded video. The test logs in, removes the network, grants the needed permissions and
 * registers a back camera at id 0 and a front camera at id 1 before launching. Each call follows
 * the intents it starts through openStarted and ends from the call screen. The first call switches
 * camera and ends late, the second ends plainly, and the history grid is then polled until both
 * call ids are listed.
 */
package com.ecguard.soscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;

import com.solrifen.dao.Message;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.model.CurLiveInfo;
import com.solrifen.urgencycall.store.AuthStore;
import com.solrifen.urgencycall.ui.UI_RecordHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OfflineCallTest {

    /** The next activity started with the action, as the system would open it. */
    private static Activity openStarted(String action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda pass the matched intent out, since a lambda captures
        // only effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(action, StartApp.runUntil(() -> {
            Intent intent;
            // Drains the application's started-activity queue inside runUntil, so the looper keeps
            // running between checks. Intents matching neither the action nor a class-name suffix
            // are consumed and dropped. For example, "UI_HomeActivity" matches an explicit intent
            // whose component class ends in that name.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction()) || intent.getComponent() != null
                        && intent.getComponent().getClassName().endsWith(action)) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        }, 10000));
        return StartApp.open(next[0]);
    }

    /**
     * One call from home, ended from its screen. With endLate, the worker runs the hang-up's 760
     * and the end (270) before the end broadcast reaches the recording.
     */
    private static String call(Activity home, boolean endLate) throws Exception {
        home.findViewById(R.id.ib_call).performClick();
        openStarted("com.solrifen.urgencycall.action.ONGOING");
        assertTrue(UrgencyCallManager.getInstance().isCallRunning());
        // The call id is read while the call runs, because it is cleared once the call ends.
        String cid = CurLiveInfo.getCid();
        Activity screen = openStarted("UI_CallScreenActivity");
        if (endLate) {
            screen.findViewById(R.id.ib_camera_switch).performClick();
            TextView mode = screen.findViewById(R.id.tv_message);
            assertTrue(StartApp.runUntil(() -> mode.getText().toString()
                    .contains(screen.getString(R.string.txt_text_camera_front)), 5000));
            // After one switch the last opened camera is id 1, the front camera registered by the
            // test.
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        }
        screen.findViewById(R.id.btn_end_call).performClick();
        if (endLate) {
            UrgencyCallManager.getInstance().postWithDataAndArg(760, null, null, 0);
            // Sleeps without idling the main looper, so the end broadcast stays undelivered while
            // the cid clears. 500 rounds of 20 ms cap the wait at 10 seconds.
            for (int i = 0; i < 500 && CurLiveInfo.getCid() != null; i++) {
                Thread.sleep(20);
            }
            assertEquals(null, CurLiveInfo.getCid());
        }
        // The next call may only start once the manager is no longer busy. The returned cid keys
        // the history check.
        assertTrue(StartApp.runUntil(() -> !UrgencyCallManager.getInstance().isCallBusy(), 10000));
        return cid;
    }

    @Test
    public void offlineCallsAreRecordedIntoTheHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AuthStore(app).login("13800138000", "sig");
        // A null active network leaves the app with no connection, so both calls run offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        StartApp.launch();
        Activity home = openStarted("UI_HomeActivity");
        // Arrays.asList evaluates its arguments left to right, so the late-ended call runs first.
        List<String> cids = Arrays.asList(call(home, true), call(home, false));

        Activity history = StartApp.open(new Intent(app, UI_RecordHistoryActivity.class));
        GridView grid = (GridView) ((com.solrifen.urgencycall.ui.PullToRefreshStickyHeaderGridView)
                history.findViewById(R.id.gv_record)).getRefreshableView();
        Map<String, Message> listed = new HashMap<>();
        assertTrue(StartApp.runUntil(() -> {
            // The adapter may still be null, or hold items that are not messages. Only Message
            // items are collected, and the map keeps one entry per cid across repeated polls.
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                if (grid.getAdapter().getItem(i) instanceof Message) {
                    Message m = (Message) grid.getAdapter().getItem(i);
                    listed.put(m.getCid(), m);
                }
            }
            return listed.keySet().containsAll(cids);
        }, 10000));
        for (String cid : cids) {
            Message message = listed.get(cid);
            // Each message must have type 2 and a path ending in its cid plus ".mp4" that exists
            // on disk. It must be linked to its call, and that call must have bit 2 set in its
            // flag.
            assertEquals(2, (int) message.getMtype());
            assertTrue(message.getPath(), message.getPath().endsWith(cid + ".mp4") && new File(message.getPath()).exists());
            assertEquals(cid, message.getCall().getCid());
            assertEquals(2, message.getCall().getFlag() & 2);
        }
    }
}
