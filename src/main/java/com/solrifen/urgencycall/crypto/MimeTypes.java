package com.solrifen.urgencycall.crypto;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
    /**
     * Keys keep the leading dot, because getMimeType cuts the suffix starting at the dot.
     */
    private static final Map<String, String> mimeMap = new HashMap<String, String>();

    static {
        mimeMap.put(".3gp",	"video/3gpp");
        mimeMap.put(".apk", "application/vnd.android.package-archive");
        mimeMap.put(".avi", "video/x-msvideo");
        mimeMap.put(".asf", "video/x-ms-asf");
        mimeMap.put(".bmp", "image/bmp");
        mimeMap.put(".gif", "image/gif");
        mimeMap.put(".htm", "text/html");
        mimeMap.put(".html", "text/html");
        mimeMap.put(".jar", "application/java-archive");
        mimeMap.put(".gz", "application/x-gzip");
        mimeMap.put(".jpeg", "image/jpeg");
        mimeMap.put(".jpg", "image/jpeg");
        mimeMap.put(".m3u", "audio/x-mpegurl");
        mimeMap.put(".m4a", "audio/mp4a-latm");
        mimeMap.put(".m4b", "audio/mp4a-latm");
        mimeMap.put(".m4p", "audio/mp4a-latm");
        mimeMap.put(".m4u", "video/vnd.mpegurl");
        mimeMap.put(".m4v", "video/x-m4v");
        mimeMap.put(".mov", "video/quicktime");
        mimeMap.put(".mp2", "audio/x-mpeg");
        mimeMap.put(".mp3", "audio/x-mpeg");
        mimeMap.put(".mp4", "video/mp4");
        mimeMap.put(".mpe", "video/mpeg");
        mimeMap.put(".mpeg", "video/mpeg");
        mimeMap.put(".mpg", "video/mpeg");
        mimeMap.put(".mpg4", "video/mp4");
        mimeMap.put(".ogg", "audio/ogg");
        mimeMap.put(".wav", "audio/x-wav");
        mimeMap.put(".wma", "audio/x-ms-wma");
        mimeMap.put(".wmv", "video/x-ms-wmv");
    }

    public static String getMimeType(String filename) {
        // Returned for empty names, names without a dot and extensions missing from the table.
        String mimeType = "*/*";

        if (TextUtils.isEmpty(filename)) {
            return mimeType;
        }

        int idx = filename.lastIndexOf(".");
        if (idx >= 0) {
            // The suffix runs from the last dot to the end and is lowercased, then trimmed.
            // "Clip.MP4 " gives ".mp4" and "video/mp4", and "archive.tar.gz" gives ".gz". A name
            // ending in a dot gives ".", which has no entry.
            String suffix = filename.substring(idx, filename.length()).toLowerCase().trim();
            if (!TextUtils.isEmpty(suffix) && mimeMap.containsKey(suffix)) {
                mimeType = mimeMap.get(suffix);
            }
        }

        return mimeType;
    }
}
