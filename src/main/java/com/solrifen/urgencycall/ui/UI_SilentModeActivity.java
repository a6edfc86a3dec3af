/*
 * Screen shown while a call runs in silent mode. It closes at once unless a call is both busy and
 * running, and moves straight to the call screen when silent mode is off. Otherwise it waits for a
 * long press on the recover button. startCallScreen finishes this screen after launching the call
 * screen.
 */
package com.solrifen.urgencycall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ecguard.soscall.R;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.model.CurLiveInfo;

public class UI_SilentModeActivity extends BaseActivity {

    void startCallScreen(boolean runFromSilent) {

        final Intent i = new Intent(this, UI_CallScreenActivity.class);
        // The extra is added only when true, so the call screen otherwise sees it absent.
        if (runFromSilent) i.putExtra("start_from_silent_activity", runFromSilent);
        // NO_HISTORY drops the call screen from the back stack once the user leaves it.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        // Finishing here means leaving the call screen does not return to this screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle state) {

        super.onCreate(state);
        setContentView(R.layout.activity_ui_silent_mode);

        // No call in progress, quit now.
        if (!UrgencyCallManager.getInstance().isCallBusy()
                || !UrgencyCallManager.getInstance().isCallRunning()) {
            finish();
        } else {
            // Is not in "SILENT" mode, startup the call screen.
            if (!CurLiveInfo.isSilentMode()) {
                startCallScreen(false);
            } else {
                // Still in silent mode.
                findViewById(R.id.ib_recover).setLongClickable(true);
                // Only a long press restores; a plain tap does nothing.
                findViewById(R.id.ib_recover).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        startCallScreen(true);
                        return true;
                    }
                });
            }
        }
    }
}
