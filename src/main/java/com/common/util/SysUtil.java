/*
 * Reads the app's version and the device's model and IMEI, falling back to 0 or empty strings
 * where a lookup fails, and offers Base64, hex and big-endian byte helpers.
 */
package com.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

/**
 * Device and package facts, and the byte helpers the digests and the stored credentials use.
 */
public final class SysUtil {

    private SysUtil() {
    }

    /**
     * Null when the package manager does not know the package; the exception is logged, and
     * callers map null to 0 or an empty string.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * For example "1.0 (1)".
     */
    public static String getVersionInfo(Context context) {
        return getVersionName(context) + " (" + getVersionCode(context) + ")";
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Empty when the phone permission is missing or the system no longer hands out the id.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String encode(byte[] data) {
        // Encoding adds no line breaks; decode uses the same flags.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Lower-case, two digits per byte: {0x0a, -1} gives "0aff"; the & 0xf masks drop the
            // sign extension of negative bytes.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] subBytes(byte[] src, int start, int count) {
        // Throws when start and count run past src; count 0 gives an empty array.
        byte[] out = new byte[count];
        System.arraycopy(src, start, out, 0, count);
        return out;
    }

    public static byte[] subBytes(byte[] src, int start) {
        return subBytes(src, start, src.length - start);
    }

    /**
     * Writes the value big-endian at offset.
     */
    public static void putInt(byte[] buf, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            // putInt(buf, 0, 0x01020304) writes 01 02 03 04; the byte cast keeps only the low 8
            // bits of each shifted value.
            buf[offset + i] = (byte) (value >>> (24 - 8 * i));
        }
    }

    /**
     * Reads up to the first 8 bytes big-endian.
     */
    public static long toLong(byte[] data) {
        // {0x01, 0x02} gives 258; bytes after the eighth are ignored, an empty array gives 0, and
        // & 0xff keeps negative bytes from filling higher bits with ones.
        long value = 0;
        for (int i = 0; i < Math.min(8, data.length); i++) {
            value = (value << 8) | (data[i] & 0xff);
        }
        return value;
    }
}
