package com.elvalio.itelmobiledialer.video;

import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Whether this device can take video calls (it has an H.264 encoder), whether video calling is on,
 * and the video quality chosen in the settings.
 */
public final class VideoSupport {
    public static volatile boolean enabled;
    /** Index into the quality options, "video_bitrate" in the settings. */
    public static volatile int quality = 2;

    private VideoSupport() {
    }

    public static boolean isSupported() {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase("video/avc")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void loadSettings(SharedPreferences preferences) {
        quality = preferences.getInt("video_bitrate", 2);
    }
}
