package com.elvalio.itelmobiledialer.media;

/**
 * Process-wide audio settings that DialerService sets at start: whether the extra audio
 * processing is on, the playback volume step and the ring timeout in seconds.
 */
public final class AudioConfig {
    public static volatile boolean enabled;
    public static volatile int volume;
    public static volatile int timeout;

    private AudioConfig() {
    }
}
