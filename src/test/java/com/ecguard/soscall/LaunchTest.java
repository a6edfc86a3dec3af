/*
 * Checks the app's entry points. A fresh launch against a local StandInServer must show the login
 * and register buttons and route the login button to UI_LoginActivity. Each of three call intent
 * actions must resolve to its own screen class.
 */
package com.ecguard.soscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import backend.StandInServer;

import com.solrifen.urgencycall.ui.UI_IncomingCallActivity;
import com.solrifen.urgencycall.ui.UI_LoginActivity;
import com.solrifen.urgencycall.ui.UI_OutgoingCallProgress;
import com.solrifen.urgencycall.ui.UI_SilentModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LaunchTest {

    @Test
    public void freshStartShowsLoginAndRegister() throws Exception {
        StandInServer server = StartApp.startBackend();
        try {
            Activity flash = StartApp.launch();
            // Polls for up to 10 seconds while pumping the main looper, since the region only
            // shows after the launcher's startup work runs. isFinishing being false shows the
            // launcher stayed on screen.
            assertTrue(StartApp.runUntil(
                    () -> flash.findViewById(R.id.login_reg_region).getVisibility() == View.VISIBLE, 10000));
            assertFalse(flash.isFinishing());
            List<String> texts = StartApp.screenTexts(flash.getWindow().getDecorView());
            // The full text list is the failure message, so a miss shows everything that was on
            // screen.
            assertTrue(texts.toString(), texts.contains(flash.getString(R.string.btn_text_login_ac)));
            assertTrue(texts.toString(), texts.contains(flash.getString(R.string.btn_text_register)));

            flash.findViewById(R.id.btn_login).performClick();
            // performClick only records the started intent in Robolectric, and here that intent's
            // target class is checked.
            Intent next = shadowOf(flash).getNextStartedActivity();
            assertEquals(UI_LoginActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void callActionsOpenTheirScreens() {
        String[][] actions = {
                {"com.solrifen.urgencycall.action.ONGOING", UI_SilentModeActivity.class.getName()},
                {"com.solrifen.urgencycall.action.INCALL", UI_IncomingCallActivity.class.getName()},
                {"com.solrifen.urgencycall.action.CALL_PROGRESS", UI_OutgoingCallProgress.class.getName()}};
        // Each row pairs an action string with the activity class the manifest must resolve it to.
        for (String[] action : actions) {
            assertEquals(action[1], RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(new Intent(action[0]), 0).activityInfo.name);
        }
    }
}
