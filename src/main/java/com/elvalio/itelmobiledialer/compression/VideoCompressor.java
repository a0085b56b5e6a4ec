package com.elvalio.itelmobiledialer.compression;

/**
 * Stand-in for the video transcoder: re-encoding needs a codec engine that is not part of this
 * project, so compress gives null and the caller sends the original file uncompressed.
 */
public final class VideoCompressor {
    private static final VideoCompressor instance = new VideoCompressor();

    private VideoCompressor() {
    }

    public static VideoCompressor getInstance() {
        return instance;
    }

    /** Path of the compressed copy of the video at path, or null when none was made. */
    public String compress(String path) {
        return null;
    }
}
