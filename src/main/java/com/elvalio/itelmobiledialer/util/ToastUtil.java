package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * App-wide toasts and log lines. The application configures it once with
 * with(context).tag(..).level(..).apply(); show* methods may be called from any thread and toast
 * on the main thread, the log methods write under the tag when their level reaches the set one.
 */
public final class ToastUtil {
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    private static Context context;
    private static String tag = "ToastUtil";
    private static LogLevel level = LogLevel.DEBUG;

    private ToastUtil() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Collects the settings that apply() makes current. */
    public static final class Builder {
        private final Context context;
        private String tag = ToastUtil.tag;
        private LogLevel level = ToastUtil.level;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder level(LogLevel level) {
            this.level = level;
            return this;
        }

        public void apply() {
            ToastUtil.context = context;
            ToastUtil.tag = tag;
            ToastUtil.level = level;
        }
    }

    private static void toast(final String message, final int duration) {
        final Context c = context != null ? context : AppContextHolder.getInstance().getContext();
        if (c == null) {
            Log.w(tag, "toast before init: " + message);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(c, message, duration).show();
            }
        });
    }

    public static void show(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public static void showToast(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public static void showInfo(String message) {
        write(LogLevel.INFO, message);
        toast(message, Toast.LENGTH_SHORT);
    }

    public static void showError(String message) {
        write(LogLevel.ERROR, message);
        toast(message, Toast.LENGTH_LONG);
    }

    public static void showError(Exception e) {
        showError(String.valueOf(e.getMessage()));
    }

    /** Toasts only while the level lets debug lines through. */
    public static void showDebugToast(String message) {
        write(LogLevel.DEBUG, message);
        if (level.compareTo(LogLevel.DEBUG) <= 0) {
            toast(message, Toast.LENGTH_SHORT);
        }
    }

    private static void write(LogLevel at, String message) {
        if (at.compareTo(level) < 0) {
            return;
        }
        String text = message == null ? "NULL" : message;
        switch (at) {
            case VERBOSE:
                Log.v(tag, text);
                break;
            case DEBUG:
                Log.d(tag, text);
                break;
            case INFO:
                Log.i(tag, text);
                break;
            case WARN:
                Log.w(tag, text);
                break;
            default:
                Log.e(tag, text);
                break;
        }
    }

    public static void d(String message) {
        write(LogLevel.DEBUG, message);
    }

    public static void debug(String message) {
        write(LogLevel.DEBUG, message);
    }

    public static void log(String message) {
        write(LogLevel.INFO, message);
    }

    public static void logMessage(String message) {
        write(LogLevel.INFO, message);
    }

    public static void log(Cursor cursor) {
        logCursor(cursor);
    }

    /** Dumps the cursor's rows; the cursor keeps its position. */
    public static void logCursor(Cursor cursor) {
        write(LogLevel.DEBUG, cursor == null ? null : DatabaseUtils.dumpCursorToString(cursor));
    }

    public static void log(Exception e) {
        write(LogLevel.ERROR, Log.getStackTraceString(e));
    }

    public static void error(Exception e) {
        write(LogLevel.ERROR, Log.getStackTraceString(e));
    }

    public static void logError(Exception e) {
        write(LogLevel.ERROR, Log.getStackTraceString(e));
    }

    public static void logException(Exception e) {
        write(LogLevel.ERROR, Log.getStackTraceString(e));
    }
}
