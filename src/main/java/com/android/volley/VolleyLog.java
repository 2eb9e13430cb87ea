/*
 * Formats and writes Volley's messages to the Android log under the tag "Volley", prefixing each
 * one with the thread id and the calling class and method. DEBUG is read once from Log.isLoggable
 * at class load and gates only v; d and e always log. MarkerLog, enabled from the same flag,
 * collects timed event markers for a request.
 */
package com.android.volley;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Logging helper class.
 * <p/>
 * to see Volley logs call:
 * $ adb shell setprop log.tag.Volley VERBOSE
 */
public class VolleyLog {
    public static String TAG = "Volley";

    public static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    public static void v(String format, Object... args) {
        if (DEBUG) {
            Log.v(TAG, buildMessage(format, args));
        }
    }

    public static void d(String format, Object... args) {

            Log.d(TAG, buildMessage(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, buildMessage(format, args));
    }

    /**
     * Formats the caller's provided message and prepends useful info like
     * calling thread ID and method name.
     */
    private static String buildMessage(String msg, Object... args) {
        if (args != null) {
            // Formatting uses Locale.US so numbers do not pick up the device's digits or
            // separators.
            msg = String.format(Locale.US, msg, args);
        }


        String caller = "<unknown>";
        // Walk up the stack looking for the first caller outside of VolleyLog.
        // It will be at least two frames up, so start there.
        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
        for (int i = 2; i < trace.length; i++) {
            if (!trace[i].getClass().equals(VolleyLog.class)) {
                String callingClass = trace[i].getClassName();
                // Trims the package and any outer class: com.example.Outer$Inner becomes Inner,
                // giving a caller such as Inner.run.
                callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);

                caller = callingClass + "." + trace[i].getMethodName();
                break;
            }
        }
        // Produces lines such as "[12] Inner.run: message".
        return String.format(Locale.US, "[%d] %s: %s",
                Thread.currentThread().getId(), caller, msg);
    }

    /**
     * Event log of a request: the markers it passes, with their thread and time; for debugging.
     */
    static class MarkerLog {

        static boolean ENABLED = VolleyLog.DEBUG;

        private final List<String> markers = new ArrayList<String>();

        /** Records a marker with the thread that passed it and the time. */
        synchronized void add(String name, long threadId) {
            // Each entry holds the name, the thread id in brackets and the elapsed realtime, e.g.
            // "add-to-queue [7] 123456".
            markers.add(name + " [" + threadId + "] " + SystemClock.elapsedRealtime());
        }
    }
}
