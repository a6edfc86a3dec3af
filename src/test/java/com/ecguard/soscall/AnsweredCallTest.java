/*
 * Tests Bob's device once Alice's call "call-2" rings there. IncomingCallTest supplies the home
 * setup, the invite and the answered check, while CallFixture sends Alice's commands into the
 * group the two share. Each test polls the incoming-call screen until the command's effect shows,
 * and the screen's lifecycle is brought down before the server stops.
 */
package com.ecguard.soscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import backend.StandInServer;

import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.model.CustomParam;
import com.solrifen.urgencycall.ui.UI_IncomingCallActivity;
import com.solrifen.urgencycall.ui.UI_LocationMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AnsweredCallTest {
    private StandInServer server;
    private String aliceGroup;
    /**
     * The controller is kept so that leave can take the screen through pause, stop and destroy.
     */
    private ActivityController<UI_IncomingCallActivity> controller;
    private Activity screen;

    /** Alice's call rings on Bob's device. */
    @Before
    public void aliceCallsBob() throws Exception {
        server = IncomingCallTest.bobAtHome();
        aliceGroup = CallFixture.group(server, CallFixture.ALICE, CallFixture.BOB);
        controller = IncomingCallTest.invite(server, CallFixture.ALICE, "call-2", aliceGroup);
        screen = controller.setup().get();
    }

    @After
    public void leave() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private void answer() throws Exception {
        screen.findViewById(R.id.btn_answer_call).performClick();
        // The answer only counts once IncomingCallTest.answered reports it for Alice with 2.
        assertTrue(StartApp.runUntil(() -> IncomingCallTest.answered(CallFixture.ALICE, 2), 10000));
    }

    @Test
    public void callerAddressShowsAndOpensTheMap() throws Exception {
        // locationParam takes longitude before latitude, as the map extras asserted below show:
        // 121.4737 is map_longi and 31.2304 is map_lati.
        CallFixture.send(server, CallFixture.ALICE, aliceGroup, UrgencyCallManager.CMD_CALL_LOCATION,
                CustomParam.locationParam("call-2", 121.4737, 31.2304, "People's Square").getParam());
        TextView where = screen.findViewById(R.id.tv_display_location);
        assertTrue(StartApp.runUntil(() -> "People's Square".equals(where.getText().toString()), 10000));

        screen.findViewById(R.id.ll_location).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(UI_LocationMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(31.2304, map.getDoubleExtra("map_lati", 0), 1e-9);
        assertEquals(121.4737, map.getDoubleExtra("map_longi", 0), 1e-9);
        // The map screen must also start from that intent without throwing.
        Robolectric.buildActivity(UI_LocationMapActivity.class, map).setup();
    }

    @Test
    public void answerJoinsTheCallWithMuteAndHandsFree() throws Exception {
        answer();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_ongoing_call).getVisibility());
        assertEquals("Alice", ((TextView) screen.findViewById(R.id.tv_host_name)).getText().toString());
        CompoundButton mute = screen.findViewById(R.id.btn_mute);
        // callOnClick runs only the click listener and does not toggle the button itself, so a
        // checked state must come from the app's own handling.
        mute.callOnClick();
        screen.findViewById(R.id.btn_hands_free).callOnClick();
        // Three seconds pass on the main looper before both buttons are polled for their checked
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(StartApp.runUntil(() -> mute.isChecked()
                && ((CompoundButton) screen.findViewById(R.id.btn_hands_free)).isChecked(), 5000));
    }

    @Test
    public void callerEndClosesTheScreen() throws Exception {
        answer();
        // Alice's end command must close Bob's screen and then be seen by
        // IncomingCallTest.answered for Alice with 6.
        CallFixture.send(server, CallFixture.ALICE, aliceGroup, UrgencyCallManager.CMD_CALL_END,
                CustomParam.callParam("call-2").getParam());
        assertTrue(StartApp.runUntil(screen::isFinishing, 10000));
        assertTrue(StartApp.runUntil(() -> IncomingCallTest.answered(CallFixture.ALICE, 6), 10000));
    }
}
