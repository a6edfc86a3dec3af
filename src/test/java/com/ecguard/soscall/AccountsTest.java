/*
 * Drives the account screens end to end through a backend started afresh for each test. A screen's
 * next activity is taken from its shadow's started-intent queue and opened with StartApp.open.
 * Server replies arrive asynchronously, so toasts, finishing screens and loaded data are polled
 * with StartApp.runUntil under a timeout. A restart clears only MySelfInfo's in-memory state, so
 * anything seen afterwards must come from storage or the server. The last test checks
 * UrgencyCallManager's delayed message delivery on its own.
 */
package com.ecguard.soscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.StandInServer;

import com.common.util.SysUtil;
import com.google.gson.JsonObject;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.solrifen.urgencycall.model.UserInfo;
import com.solrifen.urgencycall.ui.UI_AboutUsActivity;
import com.solrifen.urgencycall.ui.UI_HomeActivity;
import com.solrifen.urgencycall.ui.UI_LoginActivity;
import com.solrifen.urgencycall.ui.UI_RegisterActivity;
import com.solrifen.urgencycall.ui.UI_RequestResetPwdActivity;
import com.solrifen.urgencycall.ui.UI_SettingActivity;
import com.solrifen.urgencycall.ui.UI_UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A new user's way through the account screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountsTest {
    /**
     * The screens take PHONE, while the server and MySelfInfo know the user as UID,
     * "86-13700000001".
     */
    private static final String PHONE = "13700000001", UID = "86-" + PHONE;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own started server, which tearDown stops.
        server = StartApp.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The text is set directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns false after 10 s instead of failing, so callers wrap it in assertTrue.
     */
    private static boolean toasted(Activity activity, int text) throws InterruptedException {
        return StartApp.runUntil(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * The assertion message is the expected class's simple name, so a timeout names the missing
     * screen. getNextStartedActivity consumes the intent, so a later call on the same screen only
     * sees starts made after it.
     */
    private static Activity next(Activity from, Class<?> expected) throws InterruptedException {
        assertTrue(expected.getSimpleName(), StartApp.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return StartApp.open(intent);
    }

    /** A user the server knows, registered with its SMS code as another phone would. */
    private void registered(String password) throws Exception {
        // Asks for a code, then registers with the last code the server sent and the password hash
        // UserInfo computes, so the user exists without the register screen.
        CallFixture.post(server, "user/code?uid=" + UID, new JsonObject());
        CallFixture.post(server, "user/register", CallFixture.json("uid", UID, "atcd", StandInServer.lastSmsCode(UID),
                "pwha", new UserInfo(UID, null, password).getPwha()));
    }

    /** A fresh start: the splash with its login and register buttons. */
    private static Activity splash() throws InterruptedException {
        Activity flash = StartApp.launch();
        // The login and register buttons only become visible when no stored login sends the splash
        // on to home.
        assertTrue(StartApp.runUntil(() -> flash.findViewById(R.id.login_reg_region).getVisibility() == View.VISIBLE, 10000));
        return flash;
    }

    private static Activity loginScreen() throws InterruptedException {
        Activity flash = splash();
        flash.findViewById(R.id.btn_login).performClick();
        return next(flash, UI_LoginActivity.class);
    }

    private static Activity logIn(Activity login, String password) throws InterruptedException {
        // The login form takes the bare phone number.
        type(login, R.id.et_username, PHONE);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login, UI_HomeActivity.class);
    }

    /** The app started again: the process's memory is gone, the phone's storage stays; the splash shows 500 ms at least. */
    private static Activity restart() throws InterruptedException {
        // The splash then finds the stored login on its own.
        MySelfInfo.getInst().clear();
        Activity flash = StartApp.launch();
        assertTrue(StartApp.runUntil(() -> {
            // Each poll moves the main looper's clock on by 100 ms, so the splash's minimum delay
            // can pass and it finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return flash.isFinishing();
        }, 10000));
        return next(flash, UI_HomeActivity.class);
    }

    @Test
    public void registeringWithTheServersCodeThenLoggingInLandsOnHome() throws Exception {
        Activity flash = splash();
        flash.findViewById(R.id.btn_register).performClick();
        Activity register = next(flash, UI_RegisterActivity.class);

        type(register, R.id.et_username, PHONE);
        register.findViewById(R.id.tv_request_code).performClick();
        assertTrue(toasted(register, R.string.txt_toast_sms_message));
        // The request-code button stays disabled once a code has been sent.
        assertFalse(register.findViewById(R.id.tv_request_code).isEnabled());
        type(register, R.id.et_code, StandInServer.lastSmsCode(UID));
        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_password_confirm, "secret1");
        register.findViewById(R.id.btn_register).performClick();

        // A successful registration opens the login screen, where the same password must reach
        // home and set MySelfInfo's uid.
        logIn(next(register, UI_LoginActivity.class), "secret1");
        assertEquals(UID, MySelfInfo.getInst().getUid());
    }

    @Test
    public void registerShowsWhatIsWrong() throws Exception {
        Activity flash = splash();
        flash.findViewById(R.id.btn_register).performClick();
        Activity register = next(flash, UI_RegisterActivity.class);
        type(register, R.id.et_username, PHONE);
        // Each row fails one check: the password "123" is too short, the second row's passwords
        // differ, and the third has no code. These checks end in a toast without a server reply,
        // so it is read at once, unpolled.
        String[][] cases = {{"123", "123", "1234"}, {"secret1", "secret2", "1234"}, {"secret1", "secret1", ""}};
        int[] messages = {R.string.txt_text_message_password_short, R.string.txt_text_message_password_not_matched,
                R.string.txt_text_message_user_code_required};
        for (int i = 0; i < cases.length; i++) {
            type(register, R.id.et_password, cases[i][0]);
            type(register, R.id.et_password_confirm, cases[i][1]);
            type(register, R.id.et_code, cases[i][2]);
            register.findViewById(R.id.btn_register).performClick();
            assertEquals(register.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // A code the server never sent must be rejected with the expired message, and the screen
        // stays open.
        type(register, R.id.et_code, "000000");
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(toasted(register, R.string.txt_text_message_sms_expired));
        assertFalse(register.isFinishing());
    }

    @Test
    public void logInWithAWrongPasswordOrAnUnknownNumberShowsItsMessage() throws Exception {
        registered("secret1");
        Activity login = loginScreen();
        type(login, R.id.et_username, PHONE);
        type(login, R.id.et_password, "secret2");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(toasted(login, R.string.txt_text_message_login_error_password));
        // "13700000009" was never registered, so the server answers with a different message than
        // for a wrong password.
        type(login, R.id.et_username, "13700000009");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(toasted(login, R.string.txt_text_message_login_nonexists));
        assertFalse(login.isFinishing());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        registered("secret1");
        Activity login = loginScreen();
        login.findViewById(R.id.tv_forget_password).performClick();
        Activity reset = next(login, UI_RequestResetPwdActivity.class);
        type(reset, R.id.et_username, PHONE);
        reset.findViewById(R.id.tv_request_code).performClick();
        assertTrue(toasted(reset, R.string.txt_toast_sms_message));
        type(reset, R.id.et_code, StandInServer.lastSmsCode(UID));
        type(reset, R.id.et_password, "secret2");
        type(reset, R.id.et_password_confirm, "secret2");
        reset.findViewById(R.id.btn_reset).performClick();
        // A successful reset closes its screen, which leaves the login screen open below it.
        assertTrue(StartApp.runUntil(reset::isFinishing, 10000));

        logIn(login, "secret2");
    }

    @Test
    public void restartWithAStoredLoginGoesStraightHome() throws Exception {
        registered("secret1");
        logIn(loginScreen(), "secret1");
        restart();
        assertEquals(UID, MySelfInfo.getInst().getUid());
    }

    @Test
    public void editedNicknameShowsInSettingsAfterRestart() throws Exception {
        registered("secret1");
        Activity home = logIn(loginScreen(), "secret1");
        home.findViewById(R.id.btn_titlebar_right).performClick();
        Activity settings = next(home, UI_SettingActivity.class);
        // The user row is only clicked once the user info has loaded.
        assertTrue(StartApp.runUntil(() -> MySelfInfo.getInst().getUserInfo() != null, 10000));
        settings.findViewById(R.id.rl_user_region).performClick();
        Activity info = next(settings, UI_UserInfoActivity.class);
        info.findViewById(R.id.ll_nickname).performClick();
        // The nickname editor is started for a result; its result code and intent are passed back
        // to the info screen by hand.
        Intent editIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        Activity edit = StartApp.open(editIntent);
        type(edit, R.id.et_text, "Ann");
        edit.findViewById(R.id.btn_save).performClick();
        shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        TextView nick = info.findViewById(R.id.tv_nick_name);
        assertTrue(StartApp.runUntil(() -> "Ann".equals(nick.getText().toString()), 10000));

        // After the restart, "Ann" can only come from storage or the server.
        Activity homeAgain = restart();
        homeAgain.findViewById(R.id.btn_titlebar_right).performClick();
        Activity after = next(homeAgain, UI_SettingActivity.class);
        assertEquals("Ann", ((TextView) after.findViewById(R.id.tv_display_name)).getText().toString());
    }

    @Test
    public void userInfoAndAboutRowsOpenTheirScreens() throws Exception {
        registered("secret1");
        Activity home = logIn(loginScreen(), "secret1");
        // Settings is opened directly with an intent, not through home's title bar.
        Activity settings = StartApp.open(new Intent(home, UI_SettingActivity.class));
        settings.findViewById(R.id.ll_user_info).performClick();
        next(settings, UI_UserInfoActivity.class);
        settings.findViewById(R.id.ll_about_us).performClick();
        Activity about = next(settings, UI_AboutUsActivity.class);
        // The about screen must show the same version name that SysUtil reads.
        assertEquals(SysUtil.getVersionName(about), ((TextView) about.findViewById(R.id.current_version)).getText().toString());
    }

    @Test
    public void logOutReturnsToTheSplash() throws Exception {
        registered("secret1");
        Activity home = logIn(loginScreen(), "secret1");
        Activity settings = StartApp.open(new Intent(home, UI_SettingActivity.class));
        settings.findViewById(R.id.btn_logout).performClick();
        // Logging out needs the confirm button of the dialog it opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(StartApp.runUntil(settings::isFinishing, 10000));
        // Logging out finishes home as well as settings, and the splash it starts must offer login
        // again.
        assertTrue(home.isFinishing());
        Activity flash = StartApp.open(shadowOf(settings).getNextStartedActivity());
        assertTrue(StartApp.runUntil(() -> flash.findViewById(R.id.login_reg_region).getVisibility() == View.VISIBLE, 10000));
        assertFalse(flash.isFinishing());
    }

    /** Without a network the stored login still opens home, which then waits for the network. */
    @Test
    public void storedLoginWithoutNetworkGoesHome() throws Exception {
        registered("secret1");
        logIn(loginScreen(), "secret1");
        // With no active network, restart still expects the stored login to reach home.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        restart();
    }

    /** The 276 timer answers on the main thread once its delay has passed, with its argument and data. */
    @Test
    public void timerAnswersAfterItsDelay() throws Exception {
        List<Object[]> answers = new ArrayList<>();
        // Message 276 is queued with the callback, 1, 0, the data "tag" and a delay of 2000 ms.
        // The answer is expected to carry 1 as its error.
        UrgencyCallManager.getInstance().startMessageDelayed(276,
                (what, error, data) -> answers.add(new Object[] {what, error, data, Thread.currentThread()}), 1, 0, "tag", 2000L);
        // The condition is never true, so this only lets 300 ms pass, to prove the timer does not
        // fire early.
        StartApp.runUntil(() -> false, 300);
        assertTrue(answers.isEmpty());
        // Moves the main looper's clock on by the full 2000 ms, which lets the delayed message
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(StartApp.runUntil(() -> !answers.isEmpty(), 5000));
        assertEquals(276, answers.get(0)[0]);
        assertEquals(1, answers.get(0)[1]);
        assertEquals("tag", answers.get(0)[2]);
        assertEquals(Looper.getMainLooper().getThread(), answers.get(0)[3]);
    }
}
