package com.solrifen.urgencycall.svr;

import android.content.Intent;
import android.os.Message;

import com.solrifen.dao.DaoMaster;
import com.solrifen.dao.DaoSession;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.im.ImManager;

/**
 * The app's long-lived service: on ACTION_START_SERVICE it opens the database, sets up the manager
 * and the IM, then tells the splash screen with ACTION_START_SERVICE_RESULT.
 */
public class ECS_IndepService extends MessageService {
    private DaoSession daoSession;

    @Override
    protected boolean onHandleMessage(Message msg) {
        Intent intent = (Intent) msg.obj;
        if (intent == null || !"com.solrifen.urgencycall.ACTION_START_SERVICE".equals(intent.getAction())) {
            return false;
        }
        // The session doubles as the setup-done flag. A repeated start skips the setup but still
        // sends the result broadcast, so a splash that starts the service again is answered too.
        if (daoSession == null) {
            daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "urgencycall.db").getWritableDb()).newSession();
            UrgencyCallManager.getInstance().init(this, daoSession);
            ImManager.getInstance().init(getApplicationContext());
            ImManager.getInstance().setCallback(UrgencyCallManager.getInstance());
        }
        sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_START_SERVICE_RESULT"));
        return true;
    }
}
