/*
 * Sends each message to logcat at its level. For the PBX brand it also appends the message to a
 * file opened once, when the class loads, in the captured-logs directory. Every level method
 * builds the same file line: the formatted time, the tag, a colon and a tab, the message and CRLF.
 * A failure while opening the file leaves logStream null, which turns file output off without an
 * error.
 */
package com.elvalio.itelmobiledialer.util;

import android.util.Log;

import com.elvalio.itelmobiledialer.d.ServerConfig;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.service.DialerService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger {
    /**
     * Fixed when the class loads, from the brand in ServerConfig.
     */
    private static final boolean debugEnabled;
    /**
     * Null when the brand is not PBX or when opening failed; every method checks it before
     * writing.
     */
    private static FileOutputStream logStream = null;
    private static SimpleDateFormat timestampFormat = null;

    static {
        debugEnabled = (ServerConfig.brand == DialerService.DialerBrand.PBX);
        try {
            if (debugEnabled) {
                timestampFormat = new SimpleDateFormat("");
                File dir = ProfileManager.getCapturedLogsDirectory();
                // The file is named after the class-load time to the second, with ".log" added, so
                // each process gets a new file.
                String filename = "" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
                        .format(new Date(System.currentTimeMillis())) + ".log";
                // FileOutputStream has no buffer, so each write reaches the file at once.
                logStream = new FileOutputStream(new File(dir, filename));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FileLogger() {
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
        if (debugEnabled && logStream != null) {
            try {
                String log = timestampFormat.format(new Date(System.currentTimeMillis())) + "" + tag + ":\t"
                        + message + "\r\n";
                // getBytes uses the platform default charset; a failed write is printed and the
                // message still reaches logcat.
                logStream.write(log.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Behaves like verbose, with the debug level in logcat.
     */
    public static void debug(String tag, String message) {
        Log.d(tag, message);
        if (debugEnabled && logStream != null) {
            try {
                String log = timestampFormat.format(new Date(System.currentTimeMillis())) + "" + tag + ":\t" + message + "\r\n";
                logStream.write(log.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
        if (debugEnabled && logStream != null) {
            try {
                String log = timestampFormat.format(new Date(System.currentTimeMillis())) + "" + tag + ":\t" + message + "\r\n";
                logStream.write(log.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Behaves like verbose, with the warning level in logcat.
     */
    public static void warn(String tag, String message) {
        Log.w(tag, message);
        if (debugEnabled && logStream != null) {
            try {
                String log = timestampFormat.format(new Date(System.currentTimeMillis())) + "" + tag + ":\t" + message + "\r\n";
                logStream.write(log.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void warnWithThrowable(String tag, String message, Throwable t) {
        // The throwable goes only to logcat; the file gets the message without a stack trace.
        Log.w(tag, message, t);
        if (debugEnabled && logStream != null) {
            try {
                String log = timestampFormat.format(new Date(System.currentTimeMillis())) + "" + tag + ":\t" + message + "\r\n";
                logStream.write(log.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Behaves like verbose, with the error level in logcat.
     */
    public static void error(String tag, String message) {
        Log.e(tag, message);
        if (debugEnabled && logStream != null) {
            try {
                String log = timestampFormat.format(new Date(System.currentTimeMillis())) + "" + tag + ":\t" + message + "\r\n";
                logStream.write(log.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable t) {
        // As with warnWithThrowable, only logcat receives the throwable.
        Log.e(tag, message, t);
        if (debugEnabled && logStream != null) {
            try {
                String log = timestampFormat.format(new Date(System.currentTimeMillis())) + "" + tag + ":\t" + message + "\r\n";
                logStream.write(log.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
