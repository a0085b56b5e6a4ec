package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.text.format.DateUtils;

import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats message times for chat rows: the day header above a run of messages, the time of a
 * message, and the date and time a scheduled message goes out.
 */
public final class ChatTimeFormatter {
    private ChatTimeFormatter() {
    }

    /** "Today", "Yesterday", or the date, such as "12 Mar 2024". */
    public static String formatDate(long time) {
        if (DateUtils.isToday(time)) {
            return ResourceHelper.getString(R.string.today);
        }
        if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            return ResourceHelper.getString(R.string.yesterday);
        }
        return new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date(time));
    }

    /** The time of day, such as "14:05". */
    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** Date and time, such as "12 Mar 14:05", for a message scheduled to go out then. */
    public static String formatDisplayTime(long time) {
        return new SimpleDateFormat("d MMM HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
