// Stand-in for the Tencent upload SDK's file upload: PUTs the file to the stand-in backend's upload target, which
// answers the URL the file is served from.
package com.tencent.upload.task.impl;

import com.tencent.upload.task.CommandTask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUploadTask extends CommandTask {
    private final String bucket;
    private final String localPath;
    private final String destPath;
    private final boolean overwrite;
    private final IUploadTaskListener listener;

    public FileUploadTask(String bucket, String localPath, String destPath, String attrs, boolean overwrite, IUploadTaskListener listener) {
        this.bucket = bucket;
        this.localPath = localPath;
        this.destPath = destPath;
        this.overwrite = overwrite;
        this.listener = listener;
    }

    @Override
    public void execute(String serverUrl, String appId) {
        listener.onUploadStateChange(TaskState.SENDING);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/upload/" + bucket + "-" + appId + ".file.myqcloud.com" + destPath).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", auth == null ? "" : auth);
            if (!overwrite) {
                conn.setRequestProperty("If-None-Match", "*");
            }
            long sent = 0;
            byte[] buf = new byte[8192];
            try (InputStream in = new FileInputStream(localPath); OutputStream out = conn.getOutputStream()) {
                for (int n; (n = in.read(buf)) > 0; sent += n) {
                    out.write(buf, 0, n);
                }
            }
            listener.onUploadProgress(sent, sent);
            int code = conn.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                for (int n; in != null && (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            if (code != 200) {
                listener.onUploadStateChange(TaskState.FAILED);
                listener.onUploadFailed(code, body.toString("UTF-8"));
                return;
            }
            FileInfo info = new FileInfo();
            info.url = body.toString("UTF-8");
            listener.onUploadStateChange(TaskState.SUCCEED);
            listener.onUploadSucceed(info);
        } catch (Exception e) {
            listener.onUploadStateChange(TaskState.FAILED);
            listener.onUploadFailed(-1, String.valueOf(e));
        }
    }
}
