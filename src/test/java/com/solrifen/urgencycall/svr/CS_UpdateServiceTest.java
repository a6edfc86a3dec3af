/*
 * Tests the update flow end to end against a StandInServer holding versions published through
 * UpdateFiles, with the update.servers property pointing the app at it. A check starts from the
 * about screen's button or the check action. runUntil pumps the main looper and hands each service
 * start to one CS_UpdateService controller, since Robolectric only records those starts and does
 * not run them. Tests then read the latest dialog, notification 900, started activities and the
 * file on external storage.
 */
package com.solrifen.urgencycall.svr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.ecguard.soscall.R;
import com.solrifen.urgencycall.ui.UI_AboutUsActivity;
import com.solvefen.UpdateDownloader;
import com.solvefen.VersionInfo;
import com.sun.net.httpserver.HttpServer;

import backend.StandInServer;
import backend.UpdateFiles;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CS_UpdateServiceTest {
    /**
     * The file that gets published; setUp fills it with 7s, so a file of zeros differs from it.
     */
    private static final byte[] APK = new byte[30000];
    private StandInServer server;
    private Application app;
    /**
     * Built from the first started intent and reused for later ones, so all starts in one test
     * reach one service.
     */
    private ServiceController<CS_UpdateService> service;
    private int starts;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(APK, (byte) 7);
        // Port 0 lets the system pick a free port, and url() gives the address the app is pointed
        // at.
        server = StandInServer.start(0);
        System.setProperty("update.servers", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper and hands the started intents to the service until done holds. */
    private boolean runUntil(BooleanSupplier done) throws InterruptedException {
        return runUntil(done, 200);
    }

    /**
     * Each try idles the looper, delivers pending service starts, then checks done. The 50 ms
     * sleep lets download threads move on, so 200 tries wait about 10 s before giving false.
     */
    private boolean runUntil(BooleanSupplier done, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(CS_UpdateService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++starts);
            }
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private boolean dialogShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private Dialog checkFromAbout() throws InterruptedException {
        Activity about = Robolectric.buildActivity(UI_AboutUsActivity.class).setup().get();
        about.findViewById(R.id.ll_check_update).performClick();
        assertTrue(runUntil(this::dialogShown));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(900);
    }

    private File apkFile() {
        // The expected download location is a folder named after the package on external storage.
        // The file name is built from app name, version name and version code, so
        // publish("soscall", 2, "2.0") gives soscall_2.0_2.apk.
        return new File(new File(Environment.getExternalStorageDirectory(), app.getPackageName()), "soscall_2.0_2.apk");
    }

    @Test
    public void newerVersionIsOfferedWithItsDescriptionDownloadedCheckedAndInstalled() throws Exception {
        UpdateFiles.publish("soscall", 2, "2.0", "Faster calls", APK);
        Dialog dialog = checkFromAbout();
        assertTrue(text(dialog, R.id.tv_content).endsWith("\nFaster calls"));

        dialog.findViewById(R.id.btn_confirm).performClick();
        // Waits for the install activity. By then notification 900 must use
        // view_notification_item, not the text layout the failure tests expect.
        assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(R.layout.view_notification_item, notification().contentView.getLayoutId());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apkFile().getPath(), install.getData().getPath());
        assertArrayEquals(APK, Files.readAllBytes(apkFile().toPath()));
    }

    /**
     * Leaves the given bytes as a partial apk file, confirms the offer, and waits until either the
     * install activity starts or notification 900 switches to the text layout. The tests that call
     * this take either one as the end.
     */
    private void downloadAfterInterruption(byte[] kept) throws Exception {
        UpdateFiles.publish("soscall", 2, "2.0", "", APK);
        apkFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apkFile())) {
            out.write(kept);
        }
        checkFromAbout().findViewById(R.id.btn_confirm).performClick();
        assertTrue(runUntil(() -> notification() != null && (shadowOf(app).peekNextStartedActivity() != null
                || notification().contentView.getLayoutId() == R.layout.view_notification_text_item)));
    }

    @Test
    public void interruptedDownloadResumesWhereItStopped() throws Exception {
        // The first 12000 of 30000 bytes are kept, and the finished file must equal the whole
        // published file.
        downloadAfterInterruption(Arrays.copyOf(APK, 12000));
        assertTrue(shadowOf(app).getNextStartedActivity() != null);
        assertArrayEquals(APK, Files.readAllBytes(apkFile().toPath()));
    }

    @Test
    public void corruptFileGivesTheErrorNotification() throws Exception {
        // Twelve thousand zero bytes differ from the start of the published file, so the result
        // cannot match. The test expects the text notification, no install, and the file deleted.
        byte[] corrupt = new byte[12000];
        downloadAfterInterruption(corrupt);
        assertEquals(R.layout.view_notification_text_item, notification().contentView.getLayoutId());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(apkFile().exists());
    }

    @Test
    public void latestAndErrorDialogs() throws Exception {
        // Version code 0 gives the no-new-version text; with the server stopped, the next check
        // gives the error text.
        UpdateFiles.publish("soscall", 0, "1.0", "", APK);
        assertEquals(app.getString(R.string.dlg_app_update_nonew), text(checkFromAbout(), R.id.tv_content));
        ShadowDialog.getLatestDialog().dismiss();

        server.stop();
        assertEquals(app.getString(R.string.dlg_app_update_error), text(checkFromAbout(), R.id.tv_content));
    }

    @Test
    public void urgentVersionIsShownFromTheUsersAndTheBackgroundCheck() throws Exception {
        UpdateFiles.publish("soscall", 2, "2.0", "", APK);
        // With urgency set, the version is shown from the background check action and again
        // afterward from the about screen's check, which checkFromAbout asserts.
        UpdateFiles.setUrgency(5);
        Activity home = Robolectric.buildActivity(UI_AboutUsActivity.class).setup().get();
        home.startService(new Intent(home, CS_UpdateService.class).setAction("com.solrifen.update.action.CHECK_VERSIONINFO"));
        assertTrue(runUntil(this::dialogShown));
        ShadowDialog.getLatestDialog().dismiss();
        checkFromAbout();
    }

    @Test
    public void downloadWithoutStorageGivesTheFailedNotificationAndStops() throws Exception {
        // Storage is removed after setUp mounted it. The download must fail with the text
        // notification and the service must stop itself; service is set because the confirm click
        // started it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        UpdateFiles.publish("soscall", 2, "2.0", "", APK);
        checkFromAbout().findViewById(R.id.btn_confirm).performClick();
        assertTrue(runUntil(() -> notification() != null));
        assertEquals(R.layout.view_notification_text_item, notification().contentView.getLayoutId());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void backgroundCheckStaysSilentInsideItsInterval() throws Exception {
        UpdateFiles.publish("soscall", 2, "2.0", "", APK);
        Activity home = Robolectric.buildActivity(UI_AboutUsActivity.class).setup().get();
        CS_UpdateService.startCheckVersion(home);
        assertTrue(runUntil(this::dialogShown));
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.dismiss();

        // Within the interval, startCheckVersion starts no service at all. A direct check action
        // does reach the service but shows no dialog in 40 tries, about 2 s, so the latest dialog
        // stays the dismissed prompt.
        CS_UpdateService.startCheckVersion(home);
        assertNull(shadowOf(app).peekNextStartedService());
        home.startService(new Intent(home, CS_UpdateService.class).setAction("com.solrifen.update.action.CHECK_VERSIONINFO"));
        assertFalse(runUntil(this::dialogShown, 40));
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadGoesPastAnUnreachableServerAndKeepsTheVersionsChecksum() throws Exception {
        // The second server sends a file that is not the version's, and no checksum header.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", ex -> {
            ex.sendResponseHeaders(200, APK.length);
            ex.getResponseBody().write(new byte[APK.length]);
            ex.close();
        });
        plain.start();
        JSONObject v = new JSONObject().put("appName", "soscall").put("verName", "2.0").put("verCode", 2)
                .put("downloadPath", "soscall_2.apk").put("fileVerify", "00000000000000000000000000000000")
                .put("serverList", "http://127.0.0.1:1;http://127.0.0.1:" + plain.getAddress().getPort());
        List<String> results = new ArrayList<>();
        UpdateDownloader download = new UpdateDownloader(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what of 3 or more are recorded, as what:arg1, and the test
                // expects exactly one, 4:23.
                if (msg.what >= 3) {
                    results.add(msg.what + ":" + msg.arg1);
                }
            }
        }, 900, new VersionInfo(app, new JSONArray().put(v)));
        download.start();
        // join waits for the download thread before the server stops, and idle then delivers the
        // messages that thread posted to the main looper.
        download.join();
        plain.stop(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("4:23"), results);
    }
}
