// Stands in for the support library's FragmentActivity: the framework Activity carries what the app uses.
package android.support.v4.app;

import android.app.Activity;

/**
 * Lacks the library's getSupportFragmentManager.
 */
public class FragmentActivity extends Activity {
}
