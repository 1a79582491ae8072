/*
 * Logs under the tag MCSocial: v, i and w write only when MCSConfig.instance().debug() is true,
 * checked on every call, while both error methods always write.
 */
package com.my.mcsocial;

import android.util.Log;

/**
 * Лог модуля. Отладочные сообщения (v, i, w) пишутся только при включённом Debug в MCSConfig.
 */
final class MCSLog {
    private static final String TAG = "MCSocial";

    private MCSLog() {
    }

    static void v(String message, Object... args) {
        if (MCSConfig.instance().debug()) {
            // Formats only when arguments are given, so v("100%") logs the text as is instead of
            // throwing on the lone '%'.
            Log.v(TAG, args.length == 0 ? message : String.format(message, args));
        }
    }

    static void i(String message) {
        if (MCSConfig.instance().debug()) {
            Log.i(TAG, message);
        }
    }

    static void i(String message, Throwable tr) {
        if (MCSConfig.instance().debug()) {
            Log.i(TAG, message, tr);
        }
    }

    static void w(String message) {
        if (MCSConfig.instance().debug()) {
            Log.w(TAG, message);
        }
    }

    static void error(String message) {
        Log.e(TAG, message);
    }

    static void error(String message, Throwable tr) {
        Log.e(TAG, message, tr);
    }
}
