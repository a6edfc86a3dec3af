/*
 * Exercises contact requests between two users who share one server for the whole class. The
 * device switches between them by logging out and starting home again. Each test registers a fresh
 * pair of phones, since users from earlier tests stay on the server. The tests read
 * ImRelay.pending to check the IM messages addressed to a user. On the receiving side they wait
 * for the app's notification and open the contact list from its tap intent. The last test drives
 * ImManager directly and records its callbacks through a proxy.
 */
package com.ecguard.soscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.ImRelay;
import backend.StandInServer;

import com.solrifen.urgencycall.ConversationKind;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.im.ImCallback;
import com.solrifen.urgencycall.im.ImManager;
import com.solrifen.urgencycall.model.CustomMsgInfo;
import com.solrifen.urgencycall.model.CustomParam;
import com.solrifen.urgencycall.ui.UI_ContactList;
import com.solrifen.urgencycall.ui.UI_RequestContact;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Two users of the stand-in server take turns on the device: requests, answers and deletes reach the other side. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ContactFlowTest {
    private static StandInServer server;
    private static int run;
    private String alice, bob, aliceSig, bobSig;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StartApp.startBackend();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // run numbers the tests: the second test uses 86-13900002001 and 86-13900002002.
        run++;
        alice = "86-1390000" + run + "001";
        bob = "86-1390000" + run + "002";
        aliceSig = CallFixture.user(server, alice, "Alice");
        bobSig = CallFixture.user(server, bob, "Bob");
    }

    @After
    public void tearDown() throws Exception {
        // Logging out here means the next test starts with no IM session.
        if (ImManager.getInstance().isLoggedIn()) {
            switchUser();
        }
    }

    /** Logs the current user out, as the settings screen does. */
    private static void switchUser() throws Exception {
        // Waits until the IM session has ended, because the next home start logs in another user.
        UrgencyCallManager.getInstance().postWithCallback(261, null);
        StartApp.runUntil(() -> !ImManager.getInstance().isLoggedIn(), 5000);
    }

    private static UI_RequestContact request(String number) {
        // setup runs create, start and resume, so the screen's views exist before the number is
        // typed and the button tapped.
        UI_RequestContact screen = Robolectric.buildActivity(UI_RequestContact.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_contact)).setText(number);
        screen.findViewById(R.id.btn_request).performClick();
        return screen;
    }

    /** The notification about a contact, and the contact list its tap opens. */
    private static UI_ContactList notifiedList(String text) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls notification id 3 until its text matches. Appending an empty string turns a
        // missing text into "null" instead of failing on it.
        assertTrue(text, StartApp.runUntil(() -> shadowOf(nm).getNotification(3) != null
                && text.equals(shadowOf(nm).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT) + ""), 10000));
        Notification n = shadowOf(nm).getNotification(3);
        // The list is started from the notification's saved tap intent, so the test sees what a
        // tap would open.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        return (UI_ContactList) Robolectric.buildActivity(UI_ContactList.class, tap).setup().get();
    }

    private static View row(Activity list) {
        ListView view = list.findViewById(android.R.id.list);
        // Measuring and laying out the ListView makes it create its row views. The first child is
        // the top row, or null if the list is empty.
        view.measure(0, 0);
        view.layout(0, 0, 480, 800);
        return view.getChildAt(0);
    }

    @Test
    public void requestAnswerAndDeleteReachBothSides() throws Exception {
        CallFixture.home(alice, aliceSig);
        // substring(3) drops the "86-" prefix, so the number is entered without it.
        UI_RequestContact screen = request(bob.substring(3));
        assertTrue(StartApp.runUntil(screen::isFinishing, 10000));
        // The request is expected to reach Bob as an IM message whose action is 4097.
        assertTrue(ImRelay.pending(bob).get(0).contains("\"action\":4097"));

        switchUser();
        CallFixture.home(bob, bobSig);
        UI_ContactList bobList = notifiedList("Alice asks you to be an urgency contact.");
        View row = row(bobList);
        // On Bob's side a pending request shows the answer buttons and hides the delete button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_button_region).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ib_delete).getVisibility());
        row.findViewById(R.id.btn_agree).performClick();
        assertTrue(StartApp.runUntil(() -> !ImRelay.pending(alice).isEmpty(), 10000));
        assertTrue(ImRelay.pending(alice).get(0).contains("\"action\":4098"));
        assertEquals("Confirmed", ((TextView) row(bobList).findViewById(R.id.tv_desc)).getText().toString());

        switchUser();
        Activity home = CallFixture.home(alice, aliceSig);
        // The agreed contact appears on Alice's home screen before she opens the list.
        assertEquals("Bob", ((TextView) home.findViewById(R.id.btn_contact1)).getText().toString());
        UI_ContactList aliceList = notifiedList("Bob answered your request.");
        row = row(aliceList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ib_delete).getVisibility());
        row.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(StartApp.runUntil(() -> !ImRelay.pending(bob).isEmpty(), 10000));
        assertTrue(ImRelay.pending(bob).get(0).contains("\"action\":4099"));
        ListView list = aliceList.findViewById(android.R.id.list);
        // Only footers are left in the adapter, so Alice's list has no contact rows after the
        // delete.
        assertEquals(list.getFooterViewsCount(), list.getAdapter().getCount());

        switchUser();
        CallFixture.home(bob, bobSig);
        row = row(notifiedList("Alice removed you as an urgency contact."));
        assertEquals("Cancelled", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void selfUnregisteredAndRepeatedRequestsShowTheirMessages() throws Exception {
        CallFixture.home(alice, aliceSig);
        UI_RequestContact screen = request(alice.substring(3));
        // Asking for oneself is refused at once, without polling, with a toast and an emptied
        // field.
        assertEquals("You cannot add yourself.", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.et_contact)).getText().toString());

        // 13900009999 is registered nowhere in this test, and for it the screen offers an
        // invitation dialog.
        UI_RequestContact unknown = request("13900009999");
        assertTrue(StartApp.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        List<String> texts = StartApp.screenTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("This number has not registered yet. Send an invitation?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(unknown.isFinishing());

        // Putting the request on the server directly makes the screen's request a repeat.
        CallFixture.post(server, "contact/add", CallFixture.json("uid", alice, "ctid", bob, "ctlb", "Bob"));
        request(bob.substring(3));
        assertTrue(StartApp.runUntil(() -> "You have already asked this person.".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void customMessagesArriveParsedAsSent() throws Exception {
        List<CustomMsgInfo> received = new ArrayList<>();
        List<Object> sent = new ArrayList<>();
        // The proxy records only two callbacks: the message of each onCustomMessage, and the first
        // argument of each onMessageSent whose second argument is true. Every other method returns
        // null.
        ImCallback recorder = (ImCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ImCallback.class}, (p, m, a) -> {
            if (m.getName().equals("onCustomMessage")) received.add((CustomMsgInfo) a[0]);
            if (m.getName().equals("onMessageSent") && (Boolean) a[1]) sent.add(a[0]);
            return null;
        });
        ImManager im = ImManager.getInstance();
        im.init(RuntimeEnvironment.getApplication());
        im.setCallback(recorder);
        try {
            // alice is logged in and every message is addressed to alice, so each sent message
            // comes back to the same session.
            im.login(alice, aliceSig);
            assertTrue(StartApp.runUntil(im::isLoggedIn, 5000));
            List<CustomMsgInfo> infos = Arrays.asList(
                    new CustomMsgInfo(ConversationKind.C2C_TYPE, alice, 4356, CustomParam.responseParam("c1", 2)),
                    new CustomMsgInfo(ConversationKind.C2C_TYPE, alice, 4098, "1"),
                    new CustomMsgInfo(ConversationKind.C2C_TYPE, alice, 4097, "abc"));
            for (CustomMsgInfo info : infos) {
                // Each send is expected to return 0. Its custom id is later compared, in send
                // order, with what onMessageSent reported.
                assertEquals(0, im.sendCustomMessage(info.getCustomId(), info.getConvType(), info.getPeer(), info.getCmd(), info.getParam()));
            }
            assertTrue(StartApp.runUntil(() -> received.size() == 3, 5000));
            assertEquals(Arrays.asList(infos.get(0).getCustomId(), infos.get(1).getCustomId(), infos.get(2).getCustomId()), sent);

            CustomMsgInfo response = received.get(0);
            assertEquals(4356, response.getCmd());
            assertEquals(alice, response.getSender());
            assertEquals(alice, response.getPeer());
            assertEquals(ConversationKind.C2C_TYPE, response.getConvType());
            // The first param parses as JSON with a cid and a code and the second as the integer
            // 1. The plain text abc yields no parsed param but keeps its raw text.
            assertEquals("c1", response.getCustomParam().getJsonParam().getString(CustomParam.PARAM_CID));
            assertEquals(2, response.getCustomParam().getJsonParam().getInt(CustomParam.PARAM_CODE));
            assertEquals(1, received.get(1).getCustomParam().getIntParam());
            assertNull(received.get(2).getCustomParam());
            assertEquals("abc", received.get(2).getParam());
        } finally {
            // Even when an assertion fails, the manager is restored as callback and the session
            // closed, so later tests get the app's normal IM handling.
            im.setCallback(UrgencyCallManager.getInstance());
            im.logout();
            StartApp.runUntil(() -> !im.isLoggedIn(), 5000);
        }
    }
}
