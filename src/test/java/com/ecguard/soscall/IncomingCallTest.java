/*
 * Checks the ringing screen for an incoming call on Bob's device. bobAtHome builds a fresh server
 * on which Alice and Carol have Bob as agreed contact, and starts Bob's home screen. invite sends
 * a call invite over IM and returns the controller for the ringing screen it started, not yet
 * created, so each test drives the screen's lifecycle itself. answered checks Bob's replies by
 * looking for a code in the caller's relayed messages. Before each test, Alice invites Bob to
 * call-1 in a new group.
 */
package com.ecguard.soscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.TextView;

import backend.ImRelay;
import backend.StandInServer;

import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.model.CustomParam;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.solrifen.urgencycall.ui.UI_CurrentCallsActivity;
import com.solrifen.urgencycall.ui.UI_IncomingCallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class IncomingCallTest {
    private StandInServer server;
    private ActivityController<UI_IncomingCallActivity> controller;
    private String aliceGroup;

    /** Bob's device at home; Alice and Carol have him as agreed contact. */
    static StandInServer bobAtHome() throws Exception {
        StandInServer server = StartApp.startBackend();
        CallFixture.user(server, CallFixture.ALICE, "Alice");
        String sig = CallFixture.user(server, CallFixture.BOB, "Bob");
        CallFixture.user(server, CallFixture.CAROL, "Carol");
        CallFixture.agree(server, CallFixture.ALICE, CallFixture.BOB, "Bob");
        CallFixture.agree(server, CallFixture.CAROL, CallFixture.BOB, "Bob");
        CallFixture.home(CallFixture.BOB, sig);
        // Registers a 60-second length for the default ringtone with the shadow player, so the
        // ringing screen can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return server;
    }

    /** The caller's invite to a new group with Bob; the ringing screen it opens. */
    static ActivityController<UI_IncomingCallActivity> invite(StandInServer server, String caller, String cid,
                                                                      String group) throws Exception {
        // The caller sends the invite as an IM group command, with its parameter built by
        // CustomParam, as the caller's device would.
        CallFixture.send(server, caller, group, UrgencyCallManager.CMD_CALL_INVITE,
                CustomParam.inviteParam(cid, "20001", 1).getParam());
        // The one-element array lets the polling lambda keep the intent it finally gets.
        // nextStarted returns null until the app starts a screen.
        Intent[] incall = new Intent[1];
        assertTrue(StartApp.runUntil(() -> (incall[0] = CallFixture.nextStarted()) != null, 10000));
        assertEquals("com.solrifen.urgencycall.action.INCALL", incall[0].getAction());
        return Robolectric.buildActivity(UI_IncomingCallActivity.class, incall[0]);
    }

    static boolean answered(String caller, int status) {
        // The code sits in a JSON param that the message carries as a string, so its quotes appear
        // escaped: status 3 searches for \"code\":3.
        String code = "\\\"code\\\":" + status;
        return ImRelay.pending(caller).stream().anyMatch(m -> m.contains(code));
    }

    @Before
    public void aliceCallsBob() throws Exception {
        server = bobAtHome();
        aliceGroup = CallFixture.group(server, CallFixture.ALICE, CallFixture.BOB);
        controller = invite(server, CallFixture.ALICE, "call-1", aliceGroup);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void ringingCallSendsNoAnswerAfter20Seconds() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The invite alone has already posted a notification, before the screen is created.
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
        Activity screen = controller.setup().get();
        assertEquals("Alice", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());

        // Moving the main looper 21 seconds ahead lets the ringing run with no tap, after which
        // code 3 is expected to reach Alice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(StartApp.runUntil(() -> answered(CallFixture.ALICE, 3), 10000));
        controller.pause().stop().destroy();
    }

    @Test
    public void hangUpSendsBusyAndCloses() throws Exception {
        Activity screen = controller.setup().get();
        screen.findViewById(R.id.btn_hangup_call).performClick();
        assertTrue(StartApp.runUntil(() -> answered(CallFixture.ALICE, 4), 10000));
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void callerEndWhileRingingClosesAndTheNextCallRings() throws Exception {
        Activity screen = controller.setup().get();
        // Alice ends call-1 in the same group while Bob's screen is still ringing.
        CallFixture.send(server, CallFixture.ALICE, aliceGroup, UrgencyCallManager.CMD_CALL_END,
                CustomParam.callParam("call-1").getParam());
        assertTrue(StartApp.runUntil(screen::isFinishing, 10000));
        assertEquals(screen.getString(R.string.txt_text_call_message_host_end), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // Advancing past the ringing time again, plus a second of running, shows that no code 3
        // follows once the caller has ended the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        StartApp.runUntil(() -> false, 1000);
        assertFalse(answered(CallFixture.ALICE, 3));

        // A new invite from Carol after that must still ring and accept a hang-up.
        ActivityController<UI_IncomingCallActivity> next = invite(server, CallFixture.CAROL, "call-3",
                CallFixture.group(server, CallFixture.CAROL, CallFixture.BOB));
        Activity carol = next.setup().get();
        assertEquals("Carol", ((TextView) carol.findViewById(R.id.tv_name)).getText().toString());
        carol.findViewById(R.id.btn_hangup_call).performClick();
        assertTrue(StartApp.runUntil(() -> answered(CallFixture.CAROL, 4), 10000));
        next.pause().stop().destroy();
    }

    @Test
    public void screenWhoseCallContextFailsStillReleasesTheWakeLock() {
        // The invite takes the wake lock before any screen exists.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // With the user info cleared, the screen finishes during create; destroy must still
        // release the lock.
        MySelfInfo.getInst().clear();
        assertTrue(controller.create().get().isFinishing());
        controller.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void twoInvitesAtOnceAreBothListed() throws Exception {
        // Carol's invite arrives while Alice's call-1 is still unanswered.
        invite(server, CallFixture.CAROL, "call-3", CallFixture.group(server, CallFixture.CAROL, CallFixture.BOB));
        Activity calls = Robolectric.buildActivity(UI_CurrentCallsActivity.class).setup().get();
        String texts = StartApp.screenTexts(calls.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("Alice") && texts.contains("Carol"));
    }
}
