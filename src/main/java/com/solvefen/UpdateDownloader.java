/*
 * Downloads the update package described by a VersionInfo on its own thread, resuming from
 * whatever is already on disk. run picks the target path, probes the listed servers, sends a Range
 * request from the local file size and streams the body into the file, appending or overwriting
 * according to the server's Content-Range reply. Progress and outcome go to the Handler as what 1
 * (started, path), 2 (percent), 3 (finished, version code and path) or 4 (error code), each with
 * notifyId as arg2. An optional MD5 check guards the finished file.
 */
package com.solvefen;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.common.util.Logger;
import com.solrifen.urgencycall.crypto.StorageUtils;
import com.common.util.SysUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

public class UpdateDownloader extends Thread {
    /**
     * waitIfPaused waits on this lock for as long as paused is true.
     */
    private final Object pauseLock = new Object();
    private boolean paused = false;
    /**
     * Starts true, is cleared once run has a target file, and is set again by closeStreams, which
     * ends the copy loop.
     */
    private boolean stopped = true;
    private boolean deleteFileOnStop = false;
    private boolean done = false;
    /**
     * Byte offset already in the file: starts at the local file size, is reset to 0 when the
     * server ignores the range, and grows with each written chunk.
     */
    private long   downloadedBytes = 0;
    /**
     * Whether the file is opened for append; fetchLength sets it from the server's range reply.
     */
    private boolean appendMode = true;
    /**
     * Size of the whole file, not the remaining part: the Content-Range total, the Content-Length,
     * or the VersionInfo length.
     */
    private long   totalLength = -1;
    private Handler handler;
    private VersionInfo versionInfo;
    private int notifyId;
    Context context;
    private String filePath;
    
    private InputStream inputStream = null;
    private FileOutputStream outputStream = null;
    private Request  request;
    /**
     * Left open by fetchLength so run can stream the same response body; closed by closeStreams.
     */
    private Response response;
    private String expectedMd5 = null;

    public UpdateDownloader(Context context,
                            Handler h, 
                            int nId,
                            VersionInfo vi) {
        this.context = context;
        handler = h;
        versionInfo = vi;
        notifyId = nId;
    }

    /**
     * Returns the total size, or -1 on empty arguments or a reported error; the response stays
     * open for run to stream.
     */
    private long fetchLength(String serverUrl, String downloadPath) {
        long r = -1;

        if (TextUtils.isEmpty(serverUrl)
                || TextUtils.isEmpty(downloadPath)) {
            return r;
        }

        String fileUrl = serverUrl + "/" + downloadPath;

        try {
            OkHttpClient ohclient = new OkHttpClient.Builder().
                    connectTimeout(5, TimeUnit.SECONDS).build();
            // Asks only for bytes past what is on disk: with 4096 local bytes the header is
            // bytes=4096-.
            String ranges = "bytes=" + downloadedBytes + "-";
            request = new Request.Builder().url(fileUrl)
                    .addHeader("RANGE", ranges)
                    .build();

            response = ohclient.newCall(request).execute();

            int respCode = response.code();
            // 416 (range not satisfiable) reports 25; any other 4xx or 5xx status reports 17, and
            // r stays -1.
            if (respCode >= 400) {
                if (respCode == 416) {
                    reportError(25);
                } else {
                    reportError(17);
                }
            } else {
                // Without the header the hash from the version info stays.
                String md5 = response.header("content-md5");
                if (!TextUtils.isEmpty(md5)) {
                    expectedMd5 = md5.trim();
                }

                r = Long.valueOf(response.header(
                        "content-length", "0"));
                if (!TextUtils.isEmpty(response.header(
                        "content-range"))) {
                    String contentRange = response.header(
                            "content-range").trim();
                    if (contentRange.length() > "bytes ".length()) {
                        // E.g. "bytes 4096-9999/10000" becomes "4096-9999/10000", which splits
                        // into "4096" and "9999/10000": start 4096, total 10000.
                        contentRange = contentRange.substring("bytes ".length(),
                                contentRange.length());
                        String[] range = contentRange.split("-");
                        if (range != null && range.length==2) {
                            try {
                                long rangeStart = Long.parseLong(range[0].trim());
                                r = Long.parseLong(range[1].split("/")[1].trim());

                                // A start equal to the local size means append. A restart at 0
                                // when the local file already equals the total means the file is
                                // complete and nothing is fetched. Any other start is error 25.
                                if (rangeStart==downloadedBytes) {
                                    appendMode = true;
                                } else if (rangeStart==0 && downloadedBytes==r) {
                                    return r;
                                } else {
                                    reportError(25);
                                    return -1;
                                }
                            } catch (Exception e) {
                                reportError(25);
                                return -1;
                            }
                        }
                    }

                } else {
                    // Without Content-Range the server sent the whole file, so it is rewritten
                    // from the start and r is the plain Content-Length.
                    appendMode = false;
                    downloadedBytes = 0;
                }
            }
        } catch (UnsupportedEncodingException e) {
            reportError(17);
            Logger.errorException(e);
        } catch (IOException e) {
            reportError(19);
            Logger.errorException(e);
        }

        return r;
    }

    /**
     * Returns the digest as hex from SysUtil.toHexString, or null on any failure such as a missing
     * file; the caller compares ignoring case.
     */
    public static String fileMd5(String fileName) {
        try {
            InputStream is = new FileInputStream(fileName);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int hasRead = 0;
            while ((hasRead = is.read(buffer)) > 0) {
                md5.update(buffer, 0, hasRead);
            }
            is.close();

            return SysUtil.toHexString(md5.digest());
        } catch (final Exception e) {
            Logger.warnException(e);
            return null;
        }
    }


    /**
     * Besides sending what 4 with the code, closing the streams sets stopped and done, which ends
     * the run loop and deletes the file when deleteFileOnStop is set.
     */
    private void reportError(int errorCode) {
        sendMessage(4, errorCode);
        Logger.errorMessage("doError: %d", errorCode);
        closeStreams();
    }

    /**
     * The first argument's string form is parsed as an int for arg1, the second becomes obj, and
     * notifyId is always arg2; nothing is sent without a handler, and send failures are ignored.
     */
    private void sendMessage(int what, Object ... parm) {
        if (handler != null) {
            int code;
            Object object;
            if (parm != null) {
                if (parm.length > 0) {
                    code = Integer.valueOf(parm[0].toString());
                } else {
                    code = 0;
                }

                if (parm.length > 1) {
                    object = parm[1];
                } else {
                    object = null;
                }
            } else {
                code = 0;
                object = null;
            }

            try {
                Message.obtain(handler, what, code, notifyId, object)
                        .sendToTarget();
            } catch (Exception e) {
                // ignore handler error.
            }
        }
    }
    
    /**
     * Returns the first server that answers a plain GET with a redirect or success status; the
     * error code is 17 for a bad URI or status and 19 for I/O failure, and the last one set is the
     * one reported.
     */
    private URI findReachableUrl() {
        URI r = null;
        int error = 0;
        
        if (versionInfo == null 
                || versionInfo.getServerList() == null
                || versionInfo.getServerList().size() < 1) {
            return null;
        }

        for (String url: versionInfo.getServerList()) {
            boolean reachable = false;
            String uri = url;

            if (!uri.startsWith("http:") 
                    && !uri.startsWith("https:")
                    && !url.startsWith("ftp:")) {
                uri = "http://" + uri;
            }

            try {
                r = new URI(uri);

                Request req = new Request.Builder()
                        .url(r.toString())
                        .build();

                OkHttpClient ohclient = new OkHttpClient.Builder().
                        connectTimeout(5, TimeUnit.SECONDS).build();

                Response rsp = ohclient.newCall(req).execute();
                rsp.close();
                reachable = rsp.isRedirect() || rsp.isSuccessful();
                if (!reachable) {
                    error = 17;
                    Logger.warnMessage("" + rsp.code());
                    r = null;
                    continue;
                } else {
                    break;
                }
            } catch (URISyntaxException e) {
                // just treat it as un-reachable host and try next one.
                error = 17;
                Logger.errorException(e);
                r = null;
            } catch (IOException e) {
                error = 19;
                Logger.errorException(e);
                r = null;
            }            

        }

        // Reported only when no server is reachable: a report stops the download.
        if (r == null) {
            reportError(error);
        }
        
        return r;
    }
    
    /**
     * Sets the path lazily through prepareFile; returns 0 when no path can be set or no file
     * exists yet.
     */
    private long localFileSize() {
        long r = 0;
        
        if (TextUtils.isEmpty(filePath)) {
            prepareFile();
        }
        
        if (!TextUtils.isEmpty(filePath)) {
            File f  = new File(filePath);
            if (f.exists()) {
                r = f.length();
            }
        }
        
        return r;
    }
    
    private void closeStreams() {
        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                Logger.errorException(e);
            }
        }
        
        if (outputStream != null) {
            try {
                outputStream.flush();
                // Flushing and syncing before close puts every written byte on storage before the
                // file is hashed or its size is read for a resume.
                outputStream.getFD().sync();
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                Logger.errorException(e);
            }
        }
        
        if (response != null) {
            response.close();
            response = null;
        }
        
        if (deleteFileOnStop) {
            deleteFile();
        }
        
        // Runs on every reported error and at the end of run, so stopped and done are set however
        // the download ends.
        stopped = true;
        done = true;
    }
    
    private void waitIfPaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    Logger.errorException(e);
                }                
            }
        }
    }
    
    /**
     * Needs a VersionInfo with an APK name and at least one server; returns false otherwise, or
     * when StorageUtils gives no directory for this package.
     */
    protected boolean prepareFile() {
        boolean r = false;
        File fileDir = null;

        if (versionInfo == null 
                || TextUtils.isEmpty(versionInfo.getApkFileName())
                || versionInfo.getServerList() == null
                || versionInfo.getServerList().size() < 1) {
            Logger.errorMessage("Param required not comp.");
            return r;
        }

        if (this.context != null) { 
            fileDir = StorageUtils.getDownloadDir(this.context!= null?this.context.getApplicationContext().getPackageName():null);
        }

        if (fileDir == null) {
            return r;
        }

        fileDir.mkdir();
        // mkdir creates only the last directory level; run uses mkdirs later when the file is
        // still missing.
        File targetFile = new File(fileDir, versionInfo.getApkFileName());

        filePath  = targetFile.getPath();

        r = true;

        return r;
    }
    
    public void deleteFile() {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            
            if (file.exists())
                file.delete();
        }        
    }
    
    public synchronized boolean isFinished() {
        return done;
    }
    
    @Override public void run() {
        boolean ready = false;
        
        this.setPriority(Thread.MIN_PRIORITY);
        ready = prepareFile();
        
        if (!ready) {
            reportError(28);
            closeStreams();
            return;
        } else {
            sendMessage(1, 0, filePath);
        }
        
        stopped = false;
        // A partial file from an earlier run turns this into a resume: the Range header starts at
        // this offset.
        downloadedBytes = localFileSize();
        
        expectedMd5 = versionInfo.getFileVerify();
        // When VersionInfo gives a length and the local file already reaches it, no server is
        // contacted and 100 percent is sent at once; with 1200 local bytes against 1000 the end
        // check fails and error 24 is reported.
        if (versionInfo.getFileLength() > 0 && downloadedBytes >= versionInfo.getFileLength()) {
            totalLength = versionInfo.getFileLength();
            sendMessage(2, 100);
        } else {
            URI uri = findReachableUrl();
        
            if (uri == null) {
                closeStreams();            
                return;
            }
        
            totalLength = fetchLength(uri.toString(), versionInfo.getDownloadPath());
            if (totalLength < 0) {
                closeStreams();
                return;
            }
        }

        int lastPercent = 0;
        byte[] buffer = new byte[1024];
        int hasRead = 0;
        
        if (downloadedBytes < totalLength) {
            ready = true;
            
            try {
                // The body of the response fetchLength left open; the catches map failures to 22
                // (illegal state), 21 (security), 20 (file not found) and 27 (other I/O).
                inputStream = response.body().byteStream();
                File file = new File(filePath);
                if (!file.exists()) {
                    Logger.errorMessage("Parent path: %s", file.getParent());
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                outputStream = new FileOutputStream(file, appendMode);                
            } catch (IllegalStateException e) {
                ready = false;
                Logger.errorException(e);
                reportError(22);
            } catch (SecurityException e) {
                ready = false;
                Logger.errorException(e);
                reportError(21);
            } catch (FileNotFoundException e) {
                ready = false;
                Logger.errorException(e);
                reportError(20);
            } catch (IOException e) {
                ready = false;
                Logger.errorException(e);
                reportError(27);
            }
            
            if (!ready) {
                return;
            }
            
            if (inputStream != null && outputStream != null) {
                while (!stopped) {
                    waitIfPaused();
                    
                    try {
                        hasRead = inputStream.read(buffer);
                    } catch (IOException e) {
                        Logger.errorException(e);
                        reportError(19);
                        return;
                    }
                    
                    // The length check follows the read, so once the total is reached a further
                    // chunk is discarded rather than written.
                    if (hasRead < 0 || downloadedBytes == totalLength) {
                        break;
                    }
                    
                    try {
                        outputStream.write(buffer, 0, hasRead);
                    } catch (IOException e) {
                        Logger.errorException(e);
                        reportError(27);
                        return;
                    }
                    
                    downloadedBytes += hasRead;
                    // Whole percent of the full size, e.g. 1024 of 2048 bytes gives 50; it is sent
                    // only when it rises, so there are at most 100 progress messages.
                    int percent = (int)((float)downloadedBytes / totalLength * 100f);
                    
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        sendMessage(2, percent);
                    }
                }
            }
        }

        if (downloadedBytes == totalLength) {
            if (!TextUtils.isEmpty(expectedMd5)) {
                // Streams are closed first so the hash covers everything written; a failed hash or
                // a mismatch deletes the file and reports 23.
                this.closeStreams();

                String downloadMd5 = fileMd5(filePath);
                if (TextUtils.isEmpty(downloadMd5)
                        || !expectedMd5.equalsIgnoreCase(downloadMd5)) {
                    deleteFile();
                    reportError(23);
                    return;
                }
            }

            sendMessage(
                    3,
                    versionInfo.getVersionCode(),
                    filePath);
        } else if (!stopped) {
            // not prematurely stopped by user. 
            reportError(24);
        }

        closeStreams();

    }

}
