package com.elvalio.itelmobiledialer.util;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

/**
 * Logger bound to one tag: debug, info and log write debug/info lines, error an error line; a
 * cursor is dumped row by row and an exception with its stack trace.
 */
public class DebugLogger {
    private final String tag;

    public DebugLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, String.valueOf(message));
    }

    public void info(String message) {
        Log.i(tag, String.valueOf(message));
    }

    public void log(String message) {
        Log.d(tag, String.valueOf(message));
    }

    public void error(String message) {
        Log.e(tag, String.valueOf(message));
    }

    /** Dumps the cursor's rows; the cursor keeps its position. */
    public void log(Cursor cursor) {
        Log.d(tag, cursor == null ? "NULL" : DatabaseUtils.dumpCursorToString(cursor));
    }

    public void log(Exception e) {
        Log.e(tag, Log.getStackTraceString(e));
    }
}
