/*
 * Sends one local file to a destination path through an UploadManager from the com.tencent.upload
 * library and forwards the task callbacks to a single UploadListener. initManager must run before
 * upload, because upload sends its task through the manager that initManager creates. Each upload
 * builds a FileUploadTask signed with the cached session token. ensureAuth checks beforehand that
 * the needed token exists and, if it does not, posts request 290 to UrgencyCallManager.
 */
package com.solrifen.urgencycall.upload;

import android.content.Context;
import android.text.TextUtils;

import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.store.CallDataCache;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.CommandTask;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;

import java.io.File;

public class CloudUploader  {
    private UploadManager uploadManager;
    private UploadListener listener;

    /**
     * Holds only the latest task; each upload replaces it.
     */
    private CommandTask currentTask;
    private Context context;

    public CloudUploader(Context context) {
        this.context = context;
    }

    public interface UploadListener {
        void onStateChanged(int state, String desc);
        void onProgress(long sent, long total);
        void onFailed(int code, String message);
        void onSucceed(String url);
    }

    /**
     * Returns 0 once the task is sent; success or failure arrives later through the listener.
     */
    public int upload(String localPath, String destPath, boolean isOverwrite) {
        // 10081: missing local or destination path
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(destPath)) {
            return 10081;
        }

        // 10009: no usable local file
        File localFile = new File(localPath);
        // Missing paths, directories and empty files are rejected before any task is built.
        if (!localFile.exists() || !localFile.isFile() || localFile.length() < 1) {
            return 10009;
        }

        // The listener is read when each event fires, so setListener after upload still receives
        // events; with no listener the events are dropped.
        currentTask = new FileUploadTask("uc", localPath, destPath, null,
                isOverwrite,
                new IUploadTaskListener() {
                    @Override
                    public void onUploadSucceed(FileInfo info) {
                        if (listener != null) {
                            listener.onSucceed(info.url);
                        }
                    }

                    @Override
                    public void onUploadFailed(int code, String message) {
                        if (listener != null) {
                            listener.onFailed(code, message);
                        }
                    }

                    @Override
                    public void onUploadProgress(long uploaded, long total) {
                        if (listener != null) {
                            listener.onProgress(uploaded, total);
                        }
                    }

                    @Override
                    public void onUploadStateChange(ITask.TaskState taskState) {
                        if (listener != null) {
                            // The task state is passed on as its numeric code and description.
                            listener.onStateChanged(taskState.getCode(), taskState.getDesc());
                        }
                    }
                }
        );

        // The task is always signed with the session token, whichever service ensureAuth checked.
        currentTask.setAuth(CallDataCache.getInstance().getSessionToken());
        uploadManager.sendCommand(currentTask);

        return 0;
    }

    public void initManager() {
        uploadManager = new UploadManager(context, "YOUR_APP_ID", Const.FileType.File, null);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * True means the token is present and the caller may upload now; false means the upload must
     * wait until the callback reports back.
     */
    public boolean ensureAuth(int service, UrgencyCallManager.ResultCallback callback) {
        String sign;
        boolean isAuth = true;

        // service 2 uses the session token, every other service the sync token
        if (service == 2) {
            sign = CallDataCache.getInstance().getSessionToken();
        } else {
            sign = CallDataCache.getInstance().getSyncToken();
        }

        if (TextUtils.isEmpty(sign)) {
            isAuth = false;
            // no token yet: hand the request to the manager, which reports back to the callback
            UrgencyCallManager.getInstance().postWithDataAndArg(290,
                    callback, null, service);
        }

        return isAuth;
    }
}
