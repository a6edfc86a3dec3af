package com.solrifen.urgencycall.svr;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

/**
 * A service that hands each start intent, as Message.obj, to onHandleMessage on its own worker
 * thread, one at a time in the order they came.
 */
public abstract class MessageService extends Service {
    private HandlerThread workerThread;
    private Handler workerHandler;

    protected abstract boolean onHandleMessage(Message msg);

    /**
     * Starts this service again with the given action.
     */
    protected void sendAction(String action) {
        Intent intent = new Intent(this, getClass());
        intent.setAction(action);
        startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A single worker thread means start intents are handled one at a time, in arrival order.
        workerThread = new HandlerThread(getClass().getSimpleName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The boolean result is ignored.
                onHandleMessage(msg);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startId becomes msg.what and the intent becomes msg.obj.
        workerHandler.sendMessage(workerHandler.obtainMessage(startId, intent));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // quit drops any intents still queued, so they are never handled.
        workerThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
