/*
 * Checks the call history grid against calls and recordings put on a fresh server for each test: a
 * header per call, paging both ways, deletion, thumbnail saving, opening players and uploading a
 * recording kept on the phone. ANN has agreed to ME as contact, so ME's history holds both users'
 * calls. call seeds the server, openHistory starts the screen and waits for the grid, and cells
 * flattens the grid into a string that the tests compare. CallDataCache is a singleton that
 * outlives a test, so setUp clears it, and openHistory(true) clears it again to act as an app
 * restart.
 */
package com.ecguard.soscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import backend.StandInServer;

import com.google.gson.JsonObject;
import com.solrifen.dao.Call;
import com.solrifen.dao.DaoMaster;
import com.solrifen.dao.DaoSession;
import com.solrifen.dao.Message;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.store.CallDataCache;
import com.solrifen.urgencycall.ui.PullToRefreshStickyHeaderGridView;
import com.solrifen.urgencycall.ui.UI_RecordHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The history screen of a user holding calls with recordings on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CallHistoryTest {
    private static final String ME = CallFixture.ALICE, ANN = CallFixture.BOB;
    private StandInServer server;
    private String sig;

    @Before
    public void setUp() throws Exception {
        server = StartApp.startBackend();
        CallDataCache.getInstance().clear();
        sig = CallFixture.user(server, ME, "Me");
        CallFixture.user(server, ANN, "Ann");
        // ANN asks and ME agrees, which makes ME the agreed contact on Ann's calls.
        CallFixture.agree(server, ANN, ME, "Friend");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An ended call at the given minute with one recording per thumbnail URL. */
    private void call(String uid, String cid, int minute, String... thumbs) throws Exception {
        // Only the minute of the timestamp varies, with two digits: minute 5 gives 10:05:00, so a
        // higher minute is a newer call. All recordings of a call point at the same .mp4 under the
        // server's /v/ path and differ only in their thumbnail URL.
        JsonObject call = CallFixture.json("uid", uid, "cid", cid, "ctdt", String.format("2026-01-01 10:%02d:00", minute));
        call.addProperty("status", 2);
        CallFixture.post(server, "call/upload", call);
        for (String turl : thumbs) {
            JsonObject m = CallFixture.json("cid", cid, "turl", turl, "durl", server.url() + "/v/" + cid + ".mp4");
            m.addProperty("mtype", 1);
            CallFixture.post(server, "message/upload", m);
        }
    }

    private static GridView grid(Activity history) {
        // The view found by id is the pull-to-refresh wrapper; the adapter and the cells belong to
        // the grid inside it.
        return ((PullToRefreshStickyHeaderGridView) history.findViewById(R.id.gv_record)).getRefreshableView();
    }

    /** The grid's cells: H for a call's header, . for an empty cell, else the recording's call. */
    private static String cells(GridView grid) {
        StringBuilder sb = new StringBuilder();
        // A null adapter gives an empty string, since the condition is checked on every pass. The
        // expected strings show each call as a header and two empty cells, then its recordings
        // padded with empty cells to a multiple of three: a call with two recordings gives H . .
        // mine mine .
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            sb.append(item != null ? ((Message) item).getCid() : grid.getAdapter().getItemViewType(i) == 1 ? "H" : ".").append(' ');
        }
        return sb.toString().trim();
    }

    private Activity openHistory(boolean restart) throws Exception {
        if (restart) {
            CallDataCache.getInstance().clear();
        }
        Activity history = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), UI_RecordHistoryActivity.class));
        // Waits for laid-out children as well as the adapter, because tests read and click child
        // views right after.
        assertTrue(StartApp.runUntil(() -> grid(history).getAdapter() != null && grid(history).getChildCount() > 0, 10000));
        return history;
    }

    @Test
    public void eachCallShowsItsHeaderOverItsRecordings() throws Exception {
        call(ME, "mine", 2, "", "");
        call(ANN, "anns", 1, "");
        CallFixture.home(ME, sig);
        GridView grid = grid(openHistory(false));
        // mine is at minute 2 and anns at minute 1, so the newer call comes first.
        assertEquals("H . . mine mine . H . . anns . .", cells(grid));
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_call_name);
            if (name != null) {
                // Only header cells carry tv_call_name. Each header is paired with its delete
                // button's visibility, which the test expects to be visible on the user's own call
                // and gone on Ann's.
                headers.add(name.getText() + ":" + grid.getChildAt(i).findViewById(R.id.iv_delete).getVisibility());
            }
        }
        assertEquals("[My urgency call:" + View.VISIBLE + ", Urgency call from Ann:" + View.GONE + "]", headers.toString());
    }

    @Test
    public void pullingUpAndDownLoadsOlderAndNewerPages() throws Exception {
        for (int minute = 0; minute <= 20; minute++) {
            call(ME, "c" + minute, minute, "");
        }
        CallFixture.home(ME, sig);
        UI_RecordHistoryActivity history = (UI_RecordHistoryActivity) openHistory(false);
        GridView grid = grid(history);
        // With 21 calls, the first page starts at c20 and stops before c0, so pulling up has an
        // older page left to load.
        assertTrue(cells(grid).startsWith("H . . c20 . . H . . c19") && !cells(grid).contains("c0 "));
        history.onPullUpToRefresh(null);
        assertTrue(StartApp.runUntil(() -> cells(grid).endsWith("c1 . . H . . c0 . ."), 10000));
        // c30 reaches the server only after the first load, so it can appear only through the
        // pull-down refresh.
        call(ME, "c30", 30, "");
        history.onPullDownToRefresh(null);
        assertTrue(StartApp.runUntil(() -> cells(grid).startsWith("H . . c30 . . H . . c20"), 10000));
    }

    @Test
    public void deletedOwnCallStaysGoneAfterARestart() throws Exception {
        call(ME, "mine", 2, "");
        call(ANN, "anns", 1, "");
        CallFixture.home(ME, sig);
        GridView grid = grid(openHistory(false));
        // Child 0 is the header of mine, the newest call, and holds its delete button.
        grid.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertTrue(StartApp.runUntil(() -> cells(grid).equals("H . . anns . ."), 10000));
        // Reopening with the cache cleared shows that the deletion was kept outside the in-memory
        // cache.
        assertEquals("H . . anns . .", cells(grid(openHistory(true))));
    }

    @Test
    public void thumbnailIsDownloadedSavedAndReadFromTheFileNextTime() throws Exception {
        // The thumbnail is first put on the server with a storage signature, so the recording's
        // turl points at a real 8x8 JPEG.
        String sign = CallFixture.post(server, "storage/sign", CallFixture.json("uid", ME)).get("sign").getAsString();
        HttpURLConnection put = (HttpURLConnection) new URL(server.url() + "/upload/t/thumb.jpg").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Authorization", sign);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (OutputStream out = put.getOutputStream()) {
            out.write(jpeg.toByteArray());
        }
        assertEquals(200, put.getResponseCode());
        call(ME, "mine", 2, server.url() + "/upload/t/thumb.jpg");
        CallFixture.home(ME, sig);
        GridView grid = grid(openHistory(false));
        // Position 3 is the first recording after the header and its two empty cells. A non-null
        // tpath means the app has saved the download locally, and the looper then runs 500 ms more
        // before the restart.
        assertTrue(StartApp.runUntil(() -> ((Message) grid.getAdapter().getItem(3)).getTpath() != null, 10000));
        StartApp.runUntil(() -> false, 500);

        Message again = (Message) grid(openHistory(true)).getAdapter().getItem(3);
        // After a restart the message still names a file with content. The path serves as the
        // failure text.
        assertTrue(again.getTpath(), new File(again.getTpath()).length() > 0);
    }

    @Test
    public void tappingRecordingsOpensThePlayerOfEachType() throws Exception {
        call(ME, "mine", 2, "");
        JsonObject photo = CallFixture.json("cid", "mine", "turl", "", "durl", server.url() + "/v/photo.jpg");
        photo.addProperty("mtype", 1);
        CallFixture.post(server, "message/upload", photo);
        // Each viewer accepts http views of one MIME family, so the package of the started
        // intent's component tells which family the app chose.
        for (String type : new String[] {"video", "image"}) {
            ComponentName viewer = new ComponentName(type + ".viewer", type + ".viewer.View");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("http");
            filter.addDataType(type + "/*");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        }
        CallFixture.home(ME, sig);
        GridView grid = grid(openHistory(false));
        List<String> played = new ArrayList<>();
        // Cells 3 and 4 are the call's two recordings, the video and the photo, in whatever order
        // the grid shows them. Sorting the results afterwards makes the check independent of that
        // order.
        for (int cell = 3; cell <= 4; cell++) {
            grid.performItemClick(grid.getChildAt(cell), cell, 0);
            Intent play = CallFixture.nextStarted();
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            played.add(play.getType() + " " + play.getDataString() + " " + play.getComponent().getPackageName());
        }
        played.sort(null);
        assertEquals("[image/jpeg " + server.url() + "/v/photo.jpg image.viewer, video/mp4 " + server.url() + "/v/mine.mp4 video.viewer]", played.toString());
    }

    private String turlOnServer() {
        try {
            // Asks the server for ME's calls and returns the turl of the first message of the
            // first call listed.
            JsonObject list = CallFixture.post(server, "call/list?uid=" + ME + "&type=0&time=0&from=1&offset=0&count=5", new JsonObject());
            return list.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("messages").get(0).getAsJsonObject().get("turl").getAsString();
        } catch (Exception e) {
            // Failures come back as text, so the polling condition stays false instead of
            // throwing.
            return e.toString();
        }
    }

    @Test
    public void localRecordingIsUploadedOnTheNextStartAndItsUrlStored() throws Exception {
        // An offline call kept on the phone for upload (flag bit 2) with a recording's thumbnail.
        DaoSession session = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "urgencycall.db").getWritableDb()).newSession();
        Call call = new Call();
        call.setCid("mine");
        call.setUid(ME);
        call.setStatus(2);
        call.setFlag(2);
        call.setCtdt(new Date());
        // The insert gives the call its row id, which the message below uses to link to its call.
        session.getCallDao().insert(call);
        File thumb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mine_0.jpg");
        Files.write(thumb.toPath(), new byte[] {1, 2, 3});
        Message message = new Message();
        message.setCid("mine");
        message.setCallid(call.getId());
        message.setMtype(2);
        message.setTpath(thumb.getPath());
        message.setCtdt(new Date());
        session.getMessageDao().insert(message);

        CallFixture.home(ME, sig);
        // The expected URL is the server's upload path followed by ME, the call id and the file
        // name. The test waits until the turl stored on the server equals it.
        String url = server.url() + "/upload/uc-YOUR_APP_ID.file.myqcloud.com/" + ME + "/mine/" + thumb.getName();
        assertTrue(StartApp.runUntil(() -> url.equals(turlOnServer()), 10000));
        // After a restart the local message carries the same URL, so it was also written back on
        // the phone.
        assertEquals(url, ((Message) grid(openHistory(true)).getAdapter().getItem(3)).getTurl());
    }
}
