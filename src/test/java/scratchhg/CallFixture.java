package scratchhg;
import com.ecguard.soscall.R;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;

import backend.StandInServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrifen.urgencycall.store.AuthStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Other devices' part of a call: users, agreed contacts and IM messages on the stand-in server. */
final class CallFixture {
    static final String ALICE = "13900000001", BOB = "13900000002", CAROL = "13900000003";

    static JsonObject post(StandInServer server, String path, JsonObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static JsonObject json(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    /** Registers a user by SMS code and returns its login signature. */
    static String user(StandInServer server, String phone, String name) throws Exception {
        post(server, "user/code?uid=" + phone, new JsonObject());
        JsonObject user = json("uid", phone, "atcd", StandInServer.lastSmsCode(phone), "pwha", "secret");
        post(server, "user/register", user);
        String sig = post(server, "user/login", user).get("sig").getAsString();
        user.addProperty("sig", sig);
        user.addProperty("uname", name);
        post(server, "user/update", user);
        return sig;
    }

    /** The caller asks the contact, who agrees. */
    static void agree(StandInServer server, String caller, String contact, String label) throws Exception {
        post(server, "contact/add", json("uid", caller, "ctid", contact, "ctlb", label));
        JsonObject answer = json("uid", contact, "ctid", caller);
        answer.addProperty("status", 1);
        post(server, "contact/respond", answer);
    }

    static String group(StandInServer server, String owner, String... members) throws Exception {
        JsonObject body = json("user", owner, "groupType", "Private", "name", "call");
        JsonArray list = new JsonArray();
        for (String m : members) {
            list.add(m);
        }
        body.add("members", list);
        return post(server, "im/group/create", body).get("groupId").getAsString();
    }

    /** Sends an IM custom command to a group as another device would. */
    static void send(StandInServer server, String sender, String groupId, int cmd, String param) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("action", cmd);
        data.addProperty("param", param);
        JsonObject elem = json("data", Base64.encodeToString(data.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        JsonArray elems = new JsonArray();
        elems.add(elem);
        JsonObject body = json("sender", sender, "type", "Group", "peer", groupId);
        body.add("elems", elems);
        post(server, "im/send", body);
    }

    /** The device of a logged-in user with the permissions, two cameras and a location fix, started up to home. */
    static Activity home(String uid, String sig) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AuthStore(app).login(uid, sig);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Activity flash = StartApp.launch();
        StartApp.runUntil(flash::isFinishing, 10000);
        Activity home = StartApp.open(shadowOf(flash).getNextStartedActivity());
        StartApp.runUntil(() -> false, 1500);
        return home;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private CallFixture() {
    }
}
