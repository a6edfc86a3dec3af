// Stand-in for the Tencent upload SDK's manager: runs each command on its own thread against the upload target of the
// stand-in backend (system property standin.url).
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.CommandTask;

public class UploadManager {
    private final String appId;

    public UploadManager(Context context, String appId, Const.FileType type, String persistenceId) {
        this.appId = appId;
    }

    public boolean sendCommand(final CommandTask task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.execute(System.getProperty("standin.url", "http://127.0.0.1:8765"), appId);
            }
        }).start();
        return true;
    }
}
