package com.elvalio.itelmobiledialer.ims.chatWindow.audio;

import android.media.MediaMetadataRetriever;

import java.util.Locale;

/**
 * Writes audio lengths as minutes and seconds, "m:ss" (e.g. 65 s gives "1:05"); a file whose
 * length cannot be read gives "--:--".
 */
public final class AudioTimeFormatter {
    private AudioTimeFormatter() {
    }

    /** The length of the audio file at path. */
    public static String format(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                return "--:--";
            }
            return formatMillis(Long.parseLong(duration));
        } catch (Exception e) {
            return "--:--";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static String formatMillis(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
