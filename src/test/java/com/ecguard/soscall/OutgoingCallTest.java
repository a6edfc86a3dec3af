/*
 * Exercises outgoing calls from Alice's home screen against a local StandInServer, with Bob and
 * Carol set up as agreed contacts before each test. mutualCall follows the intents the call button
 * starts: the CALL_PROGRESS screen finishes by itself, the ONGOING screen finishes at once, and
 * the call screen after it is returned. What contacts receive is read from their ImRelay queues.
 * Because UrgencyCallManager is a singleton, @After ends any running call and waits for the
 * manager to go idle before stopping the server.
 */
package com.ecguard.soscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.ImRelay;
import backend.StandInServer;

import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.model.CurLiveInfo;
import com.solrifen.urgencycall.model.CustomParam;
import com.solrifen.urgencycall.ui.UI_CallScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OutgoingCallTest {
    /**
     * Started fresh for each test and stopped in endCall once the call is over.
     */
    private StandInServer server;
    private Activity home;

    /** Alice at home with Bob and Carol as agreed contacts. */
    @Before
    public void aliceAtHome() throws Exception {
        server = StartApp.startBackend();
        String sig = CallFixture.user(server, CallFixture.ALICE, "Alice");
        CallFixture.user(server, CallFixture.BOB, "Bob");
        CallFixture.user(server, CallFixture.CAROL, "Carol");
        CallFixture.agree(server, CallFixture.ALICE, CallFixture.BOB, "Bob");
        CallFixture.agree(server, CallFixture.ALICE, CallFixture.CAROL, "Carol");
        // Opens Alice's home screen using the sig value returned when her user was created.
        home = CallFixture.home(CallFixture.ALICE, sig);
    }

    /** A call still on is ended as the call screen's end button does; the app's state outlives the test. */
    @After
    public void endCall() throws Exception {
        UrgencyCallManager.getInstance().postWithCallback(761, null);
        // The result is ignored, so the server is still stopped even if the call does not go idle
        // within 10 seconds.
        StartApp.runUntil(() -> !UrgencyCallManager.getInstance().isCallBusy(), 10000);
        server.stop();
    }

    /** The home button's mutual call: the progress screen closes and the call screen opens. */
    private UI_CallScreenActivity mutualCall() throws Exception {
        home.findViewById(R.id.ib_call).performClick();
        Intent progressIntent = CallFixture.nextStarted();
        assertEquals("com.solrifen.urgencycall.action.CALL_PROGRESS", progressIntent.getAction());
        Activity progress = StartApp.open(progressIntent);
        // The progress screen closes on its own once the call is placed.
        assertTrue(StartApp.runUntil(progress::isFinishing, 10000));

        Intent ongoing = CallFixture.nextStarted();
        assertEquals("com.solrifen.urgencycall.action.ONGOING", ongoing.getAction());
        Activity silentScreen = StartApp.open(ongoing);
        // In a mutual call the ONGOING screen finishes during setup, and the next started intent
        // is the call screen.
        assertTrue(silentScreen.isFinishing());
        return (UI_CallScreenActivity) StartApp.open(CallFixture.nextStarted());
    }

    /** Waits for the invite and the location in Bob's and Carol's queues. */
    private static void contactsInvited() throws Exception {
        // Each queue must hold exactly two entries. The next test checks them by position: the
        // invite, then the location.
        assertTrue(StartApp.runUntil(() -> ImRelay.pending(CallFixture.BOB).size() == 2
                && ImRelay.pending(CallFixture.CAROL).size() == 2, 10000));
    }

    @Test
    public void mutualCallShowsItsModeAndBothContactsConnecting() throws Exception {
        UI_CallScreenActivity screen = mutualCall();
        List<String> texts = StartApp.screenTexts(screen.getWindow().getDecorView());
        // The first visible text carries the call's mode label.
        assertTrue(texts.toString(), texts.get(0).contains(screen.getString(R.string.txt_mutual_call)));
        // A count of 2 means both contacts still show the connecting status.
        assertEquals(texts.toString(), 2, Collections.frequency(texts, screen.getString(R.string.txt_call_status_connection)));
    }

    @Test
    public void contactsGetTheInviteThenTheLocation() throws Exception {
        mutualCall();
        contactsInvited();
        for (String contact : new String[] {CallFixture.BOB, CallFixture.CAROL}) {
            List<String> queue = ImRelay.pending(contact);
            assertTrue(queue.toString(), queue.get(0).contains("\"action\":" + UrgencyCallManager.CMD_CALL_INVITE)
                    && queue.get(1).contains("\"action\":" + UrgencyCallManager.CMD_CALL_LOCATION));
        }
    }

    @Test
    public void joinedContactShowsAsInTheCall() throws Exception {
        UI_CallScreenActivity screen = mutualCall();
        contactsInvited();
        // After Bob sends type 4356 with a response built from the current cid and 2, exactly one
        // contact must show the in-call status.
        CallFixture.send(server, CallFixture.BOB, CurLiveInfo.getGroupId(), 4356,
                CustomParam.responseParam(CurLiveInfo.getCid(), 2).getParam());
        String inCall = screen.getString(R.string.txt_call_status_living);
        assertTrue(StartApp.runUntil(() -> Collections.frequency(
                StartApp.screenTexts(screen.getWindow().getDecorView()), inCall) == 1, 10000));
    }

    @Test
    public void cameraSwitchAndHandsFreeChangeTheScreen() throws Exception {
        UI_CallScreenActivity screen = mutualCall();
        TextView message = screen.findViewById(R.id.tv_message);
        screen.findViewById(R.id.ib_camera_switch).performClick();
        // In this call the switch message ends with the back-camera text.
        assertTrue(StartApp.runUntil(() -> message.getText().toString().endsWith(screen.getString(R.string.txt_text_camera_back)), 5000));
        screen.findViewById(R.id.btn_hands_free).performClick();
        // Hands-free must move the manager's audio output mode to 1.
        assertTrue(StartApp.runUntil(() -> UrgencyCallManager.getInstance().getAudioOutputMode() == 1, 5000));
    }

    @Test
    public void secondCallIsRefusedWhileOneRuns() throws Exception {
        mutualCall();
        home.findViewById(R.id.ib_call).performClick();
        // With a call running, a second press starts ONGOING directly instead of CALL_PROGRESS.
        assertEquals("com.solrifen.urgencycall.action.ONGOING", CallFixture.nextStarted().getAction());
    }

    @Test
    public void endingTheCallReturnsHomeAndTellsTheContacts() throws Exception {
        UI_CallScreenActivity screen = mutualCall();
        contactsInvited();
        screen.findViewById(R.id.btn_end_call).performClick();
        // All three conditions must hold together: the screen finishing, the manager idle and the
        // cid cleared.
        assertTrue(StartApp.runUntil(() -> screen.isFinishing() && !UrgencyCallManager.getInstance().isCallBusy()
                && CurLiveInfo.getCid() == null, 10000));
        assertFalse(UrgencyCallManager.getInstance().hasPendingCall());
        assertFalse(home.isFinishing());
        // Bob's queue grows from two entries to three, and the end command sits in the third slot.
        assertTrue(StartApp.runUntil(() -> ImRelay.pending(CallFixture.BOB).size() == 3, 5000));
        assertTrue(ImRelay.pending(CallFixture.BOB).get(2).contains("\"action\":" + UrgencyCallManager.CMD_CALL_END));
    }

    @Test
    public void silentCallStartsFromHome() throws Exception {
        ((RadioButton) home.findViewById(R.id.rb_silent)).setChecked(true);
        home.findViewById(R.id.ib_call).performClick();
        assertEquals("com.solrifen.urgencycall.action.CALL_PROGRESS", CallFixture.nextStarted().getAction());
        contactsInvited();
        // The call type sits as escaped JSON inside the queued message, hence the backslash-quoted
        // key. Silent mode sends ctype 0.
        assertTrue(ImRelay.pending(CallFixture.BOB).get(0).contains("\\\"ctype\\\":0"));
        Activity silent = StartApp.open(CallFixture.nextStarted());
        // Unlike the mutual call, the silent ONGOING screen stays open, and its recover button
        // takes long clicks.
        assertFalse(silent.isFinishing());
        assertTrue(silent.findViewById(R.id.ib_recover).isLongClickable());
    }
}
