/*
 * Wraps android.util.Log with a tag and a level fixed at construction. log sends each message at
 * that level and turns a null message into the text "NULL", while error always logs at error
 * level, whatever the level.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.util.Log;

final class XLogger {
    private String tag;

    enum LogLevel {
        VERBOSE,DEBUG,INFO,WARN,ERROR
    }
    private LogLevel level;

    XLogger(String tag,LogLevel level) {
        this.tag = tag;
        this.level = level;
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void log(String data) {
        if (data == null)
            data = "NULL";
        switch (level) {
            case VERBOSE:
                Log.v(tag, data);
                break;
            case ERROR:
                Log.e(tag, data);
                break;
            case WARN:
                Log.w(tag, data);
                break;
            case INFO:
                Log.i(tag, data);
                break;
            case DEBUG:
                Log.d(tag,data);
                break;
            default:
                Log.d(tag, data);
                break;
        }
    }
}
