/*
 * Writes log lines through android.util.Log at the priority each public method picks; the private
 * print overloads choose the tag, format the message and print stack traces under the app tag.
 * Methods that take an explicit tag, and warnMessage and errorMessage, skip the tag inference.
 */
package com.common.util;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

/**
 * App log over android.util.Log. A message is either "format, args..." under the app's tag, or
 * "tag, format, args..." when the first string holds no format and the next argument is a string.
 */
public final class Logger {
    private static final String TAG = "SOSCall";

    private Logger() {
    }

    /**
     * Example: warn("Net", "code %d", 5) logs "code 5" under tag Net; warn("code %d", 5) logs it
     * under TAG; info("hello", "world") treats hello as the tag and logs world.
     */
    private static void print(int priority, String first, Object[] args) {
        if (args != null && args.length > 0 && args[0] instanceof String
                && first != null && !first.contains("%")) {
            print(priority, first, (String) args[0], Arrays.copyOfRange(args, 1, args.length));
        } else {
            print(priority, TAG, first, args);
        }
    }

    private static void print(int priority, String tag, String format, Object[] args) {
        // Without args the format is printed as is, so a literal % survives; with args
        // String.format runs, and a format that does not fit its args throws. A null message
        // prints as "null".
        String message = args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
        Log.println(priority, tag, String.valueOf(message));
    }

    /**
     * The whole stack trace goes out as one message under TAG.
     */
    private static void print(int priority, Throwable t) {
        Log.println(priority, TAG, Log.getStackTraceString(t));
    }

    public static void verbose(String first, Object... args) {
        print(Log.VERBOSE, first, args);
    }

    public static void d(String first, Object... args) {
        print(Log.DEBUG, first, args);
    }

    public static void debug(String first, Object... args) {
        print(Log.DEBUG, first, args);
    }

    public static void log(String first, Object... args) {
        print(Log.DEBUG, first, args);
    }

    public static void logTagged(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, format, args);
    }

    public static void logWithTag(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, format, args);
    }

    public static void info(String first, Object... args) {
        print(Log.INFO, first, args);
    }

    public static void infoTagged(String tag, String format, Object... args) {
        print(Log.INFO, tag, format, args);
    }

    public static void warn(String first, Object... args) {
        print(Log.WARN, first, args);
    }

    /**
     * Never infers a tag: TAG is used even when format has no % and args start with a string.
     */
    public static void warnMessage(String format, Object... args) {
        print(Log.WARN, TAG, format, args);
    }

    public static void error(String first, Object... args) {
        print(Log.ERROR, first, args);
    }

    public static void errorMessage(String format, Object... args) {
        print(Log.ERROR, TAG, format, args);
    }

    public static void e(String first, Object... args) {
        print(Log.ERROR, first, args);
    }

    public static void log(Throwable t) {
        print(Log.DEBUG, t);
    }

    public static void logException(Throwable t) {
        print(Log.DEBUG, t);
    }

    public static void printException(Throwable t) {
        print(Log.DEBUG, t);
    }

    public static void warnException(Throwable t) {
        print(Log.WARN, t);
    }

    public static void e(Throwable t) {
        print(Log.ERROR, t);
    }

    public static void error(Throwable t) {
        print(Log.ERROR, t);
    }

    public static void errorException(Throwable t) {
        print(Log.ERROR, t);
    }
}
