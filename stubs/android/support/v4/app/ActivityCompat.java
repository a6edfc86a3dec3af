// Stands in for the support library's ActivityCompat (requestPermissions), handing on to the framework.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

public class ActivityCompat {

    /**
     * From Android 6 the system asks the user; before that permissions are granted at install, so
     * the result is reported at once from the current grants.
     */
    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int[] results = new int[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
                }
                // Before Android 6 this calls any Activity; the library calls only an
                // OnRequestPermissionsResultCallback.
                activity.onRequestPermissionsResult(requestCode, permissions, results);
            }
        });
    }
}
