/*
 * Uploads local message files to cloud storage and stores their remote URLs. enqueue builds the
 * destination "/uid/cid/filename", uploads at once if ensureAuth finds a token, and keeps the
 * message under that destination. onResult uploads the oldest pending message, and onSucceed maps
 * the returned URL back to its entry, stores the URL and posts request 299. initUploader must run
 * before enqueue.
 */
package com.solrifen.urgencycall.upload;

import android.content.Context;
import android.text.TextUtils;

import com.common.util.Logger;
import com.solrifen.dao.Call;
import com.solrifen.dao.Message;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.model.MySelfInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageUploader implements UrgencyCallManager.ResultCallback, CloudUploader.UploadListener {
    private CloudUploader uploader;
    /**
     * Pending messages are keyed by destination path, and pendingPaths keeps their enqueue order
     * for onResult.
     */
    private Map<String, Message> pendingMessages = new HashMap<>();
    private List<String> pendingPaths = new ArrayList<>();
    private Context context;
    /**
     * Length of the storage host name, used to cut the host off returned URLs.
     */
    static final int hostLength = "file.myqcloud.com".length();

    public MessageUploader(Context context) {
        this.context = context;
    }

    public void initUploader() {
        if (uploader == null) {
            uploader = new CloudUploader(context);
            uploader.initManager();
            uploader.setListener(this);
        }
    }

    @Override
    public void onResult(int type, int ret, Object data) {
        if (pendingMessages.size() > 0) {
            String tempPath = pendingPaths.get(0);
            Message uploadingMsg = pendingMessages.get(tempPath);
            File file = new File(uploadingMsg.getTpath());
            String dest = "/" + MySelfInfo.getInst().getUid() + "/" + uploadingMsg.getCid() + "/" + file.getName();
            uploader.upload(uploadingMsg.getTpath(), dest, true);
        }
    }

    @Override
    public void onProgress(long sent, long total) {

    }

    @Override
    public void onStateChanged(int state, String desc) {

    }

    @Override
    public void onFailed(int ret, String info) {
        Logger.log("onFileUploadFailed: %d, %s", ret, info);
        // The failed message is not named, so the calls of all pending messages are kept for
        // upload again (flag bit 2) and uploaded on the next start.
        for (Message msg : pendingMessages.values()) {
            Call call = msg.getCall();
            call.setFlag(call.getFlag() | 2);
            call.update();
        }
    }

    @Override
    public void onSucceed(String url) {
        String remotePath;
        // When the path follows the host, the rest of the URL is the path, e.g. "/42/7/a.jpg",
        // which matches the key enqueue stored.
        int idx = url.indexOf("file.myqcloud.com");
        if (idx >= 0) {
            remotePath = url.substring(idx + hostLength);
        } else {
            remotePath = url;
        }

        Logger.log("onFileUploadSuccess %s", remotePath);
        // Paths not pending are ignored, so a repeated success for the same file posts only once.
        Message msg = pendingMessages.get(remotePath);
        if (msg != null) {
            msg.setTurl(url);
            pendingMessages.remove(remotePath);
            pendingPaths.remove(remotePath);

            UrgencyCallManager.getInstance().postWithDataAndArg(
                    299, null, msg, 1);
        }
    }

    public void enqueue(Message msg) {
        // Messages that already have a remote URL, or have no local path, are skipped.
        if (!TextUtils.isEmpty(msg.getTurl())) {
            return;
        }

        if (TextUtils.isEmpty(msg.getTpath())) {
            return;
        }

        File file = new File(msg.getTpath());
        String dest = "/" + MySelfInfo.getInst().getUid() + "/" + msg.getCid() + "/" + file.getName();

        Logger.log("message id = %d, tpath = %s, dest path = %s", msg.getSid(), msg.getTpath(), dest);
        if (uploader.ensureAuth(2, this)) {
            uploader.upload(msg.getTpath(), dest, true);
        }

        // The message is recorded even when the upload waits for a token, so that onResult can
        // start it later.
        pendingMessages.put(dest, msg);
        pendingPaths.add(dest);
    }
}
