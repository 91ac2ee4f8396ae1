/*
 * Writes formatted messages to the Android log at five levels under one tag fixed when the logger
 * is built. Each level method runs its message and arguments through format and hands the result
 * to the matching Log call.
 */
package com.salesforce.android.service.common.utilities.logging;

import android.util.Log;

/**
 * Writes to the Android log; "{}" in a message stands for the next argument.
 */
public class ServiceLogger {
    private final String tag;

    ServiceLogger(String tag) {
        this.tag = tag;
    }

    public void trace(String message, Object... args) {
        Log.v(tag, format(message, args));
    }

    public void debug(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void info(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public void warn(String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public void error(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    /**
     * Fills each "{}" from left to right with the next argument and stops filling once the
     * arguments run out, so any later "{}" stays as written. Leftover arguments are appended, each
     * after a space. For example, ("a {} b {}", 1) gives "a 1 b {}", and ("x", 1, 2) gives "x 1
     * 2".
     */
    static String format(String message, Object... args) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        int next = 0;
        for (int at = message.indexOf("{}"); at >= 0; at = message.indexOf("{}", from)) {
            if (next >= args.length) {
                break;
            }
            out.append(message, from, at).append(args[next++]);
            from = at + 2;
        }
        out.append(message.substring(from));
        for (; next < args.length; next++) {
            out.append(' ').append(args[next]);
        }
        return out.toString();
    }
}
