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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OutgoingCallTest {

    @Test
    public void mutualCallFromHomeReachesContactsAndEndsAtHome() throws Exception {
        StandInServer server = StartApp.startBackend();
        try {
            String sig = CallFixture.user(server, CallFixture.ALICE, "Alice");
            CallFixture.user(server, CallFixture.BOB, "Bob");
            CallFixture.user(server, CallFixture.CAROL, "Carol");
            CallFixture.agree(server, CallFixture.ALICE, CallFixture.BOB, "Bob");
            CallFixture.agree(server, CallFixture.ALICE, CallFixture.CAROL, "Carol");
            Activity home = CallFixture.home(CallFixture.ALICE, sig);

            home.findViewById(R.id.ib_call).performClick();
            Intent progressIntent = CallFixture.nextStarted();
            assertEquals("com.solrifen.urgencycall.action.CALL_PROGRESS", progressIntent.getAction());
            Activity progress = StartApp.open(progressIntent);
            assertTrue(StartApp.runUntil(progress::isFinishing, 10000));

            Intent ongoing = CallFixture.nextStarted();
            assertEquals("com.solrifen.urgencycall.action.ONGOING", ongoing.getAction());
            Activity silentScreen = StartApp.open(ongoing);
            assertTrue(silentScreen.isFinishing());
            UI_CallScreenActivity screen = (UI_CallScreenActivity) StartApp.open(CallFixture.nextStarted());
            List<String> texts = StartApp.screenTexts(screen.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.get(0).contains(screen.getString(R.string.txt_mutual_call)));
            assertEquals(texts.toString(), 2, count(texts, screen.getString(R.string.txt_call_status_connection)));

            String invite = "\"action\":" + UrgencyCallManager.CMD_CALL_INVITE;
            String location = "\"action\":" + UrgencyCallManager.CMD_CALL_LOCATION;
            assertTrue(StartApp.runUntil(() -> ImRelay.pending(CallFixture.CAROL).size() == 2, 10000));
            for (String contact : new String[] {CallFixture.BOB, CallFixture.CAROL}) {
                List<String> queue = ImRelay.pending(contact);
                assertTrue(queue.toString(), queue.get(0).contains(invite) && queue.get(1).contains(location));
            }

            CallFixture.send(server, CallFixture.BOB, CurLiveInfo.getGroupId(), 4356,
                    CustomParam.responseParam(CurLiveInfo.getCid(), 2).getParam());
            String inCall = screen.getString(R.string.txt_call_status_living);
            assertTrue(StartApp.runUntil(() -> count(StartApp.screenTexts(screen.getWindow().getDecorView()), inCall) == 1, 10000));

            TextView message = screen.findViewById(R.id.tv_message);
            screen.findViewById(R.id.ib_camera_switch).performClick();
            assertTrue(StartApp.runUntil(() -> message.getText().toString().endsWith(screen.getString(R.string.txt_text_camera_back)), 5000));
            screen.findViewById(R.id.btn_hands_free).performClick();
            assertTrue(StartApp.runUntil(() -> UrgencyCallManager.getInstance().getAudioOutputMode2() == 1, 5000));

            home.findViewById(R.id.ib_call).performClick();
            assertEquals("com.solrifen.urgencycall.action.ONGOING", CallFixture.nextStarted().getAction());

            screen.findViewById(R.id.btn_end_call).performClick();
            assertTrue(StartApp.runUntil(() -> screen.isFinishing() && !UrgencyCallManager.getInstance().isCallBusy()
                    && CurLiveInfo.getCid() == null, 10000));
            assertFalse(UrgencyCallManager.getInstance().hasPendingCall());
            assertFalse(home.isFinishing());
            assertTrue(StartApp.runUntil(() -> ImRelay.pending(CallFixture.BOB).size() == 3, 5000));
            assertTrue(ImRelay.pending(CallFixture.BOB).get(2).contains("\"action\":" + UrgencyCallManager.CMD_CALL_END));

            ((RadioButton) home.findViewById(R.id.rb_silent)).setChecked(true);
            home.findViewById(R.id.ib_call).performClick();
            assertEquals("com.solrifen.urgencycall.action.CALL_PROGRESS", CallFixture.nextStarted().getAction());
            assertTrue(StartApp.runUntil(() -> ImRelay.pending(CallFixture.BOB).size() == 5, 10000));
            assertTrue(ImRelay.pending(CallFixture.BOB).get(3).contains("\\\"ctype\\\":0"));
            Activity silent = StartApp.open(CallFixture.nextStarted());
            assertFalse(silent.isFinishing());
            assertTrue(silent.findViewById(R.id.ib_recover).isLongClickable());
        } finally {
            server.stop();
        }
    }

    static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            if (t.equals(text)) {
                n++;
            }
        }
        return n;
    }
}
