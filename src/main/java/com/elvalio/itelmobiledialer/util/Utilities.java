package com.elvalio.itelmobiledialer.util;

/**
 * Small helpers of the dialer service: a time-based seed for call ids, the wire form of a quoted
 * message and joining values with a separator.
 */
public final class Utilities {
    private Utilities() {
    }

    /** Seconds since the epoch, as an int. */
    public static int getTimeSeed() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** A stored message's content as it is quoted on the wire: local file rows become sendFILE. */
    public static String parseQuotedContent(String content) {
        return content.replace("senderSendFILESender:{{{", "sendFILE:{{{");
    }

    public static String join(String separator, String[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
