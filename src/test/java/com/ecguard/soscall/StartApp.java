/*
 * Shared harness for the app tests, and itself a test that starts the app and reports its first
 * screen. startBackend binds the local server and publishes its URL through system properties.
 * launch and open build activities the way the system would resolve them. runUntil pumps the main
 * looper and starts any services the app requested, keeping one ServiceController per service
 * class in a static map that launch clears. screenTexts and screenshot read back what a screen
 * shows.
 */
package com.ecguard.soscall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the program: the stand-in backend on 127.0.0.1, then the manifest's launcher activity,
 * with the services it starts run as the system would. Prints the texts on the screen and writes
 * a screenshot (system property "screenshot", default target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Keyed by service class name. Reusing a controller delivers repeat starts to the same
     * instance, as Android does for a running service.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Starts the backend and points the app and the stand-ins at it. */
    static StandInServer startBackend() throws Exception {
        // The app's REST client keeps the first address it reads, so a later server takes the same port.
        String url = System.getProperty("api.base.url");
        StandInServer server = StandInServer.start(url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        // The same URL goes into all three properties, so each reader of any of them reaches this
        // server.
        System.setProperty("api.base.url", server.url());
        System.setProperty("update.servers", server.url());
        System.setProperty("standin.url", server.url());
        return server;
    }

    /** Grants what the splash asks for, as the user would, and launches the launcher activity. */
    static Activity launch() {
        // Drops controllers from an earlier launch so a new run creates fresh services.
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setPackage limits resolution to this app's launcher activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return open(main);
    }

    /** Opens the activity the intent resolves to, as the system would. */
    static Activity open(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup() takes the activity through create, start, postCreate, resume and visible, so
            // it returns on screen.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the started services until done holds or the time is up. */
    static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each round advances the main looper by 20 ms and runs due tasks, then starts queued
            // services. The real sleep below lets background threads progress. The condition is
            // checked before the deadline, so at least one round always runs, even with millis 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(intent);
            }
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    private static void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        // The controller is reused unless its service stopped itself. In that case it is destroyed
        // and a new one is created, the way a stopped service is started again.
        if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
            if (controller != null) {
                controller.destroy();
            }
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        // Every start is delivered with flags 0 and startId 1.
        controller.withIntent(intent).startCommand(0, 1);
    }

    /** The texts of the visible TextViews (buttons included), in layout order. */
    static List<String> screenTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Any view that is not VISIBLE is skipped along with all its descendants.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty TextViews add nothing. Groups recurse through their children in order, giving
        // depth-first layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(screenTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must already be set up.
        // NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the parent folder first, e.g. target/ for the default path.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        StandInServer server = startBackend();
        try {
            Activity flash = launch();
            // The result is ignored: whatever screen is showing after at most 10 seconds gets
            // reported.
            runUntil(() -> flash.isFinishing()
                    || flash.findViewById(R.id.login_reg_region).getVisibility() == View.VISIBLE, 10000);
            Intent next = shadowOf(flash).getNextStartedActivity();
            // If the launcher handed off, the next started activity is opened and reported;
            // otherwise the launcher itself is.
            Activity activity = flash.isFinishing() && next != null ? open(next) : flash;
            // A condition that never holds just pumps the looper and services for 500 ms so the
            // chosen screen can settle.
            runUntil(() -> false, 500);
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            for (String text : screenTexts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            File file = new File(System.getProperty("screenshot", "target/start-screen.png"));
            screenshot(activity, file);
            System.out.println("Screenshot: " + file);
        } finally {
            server.stop();
        }
    }
}
