package com.elvalio.itelmobiledialer.ims.media;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Tells images and videos apart by the file's extension: IMAGE (100), VIDEO (101), or OTHER (-1).
 */
public final class MediaTypeDetector {
    public static final int IMAGE = 100;
    public static final int VIDEO = 101;
    public static final int OTHER = -1;

    private MediaTypeDetector() {
    }

    public static int getType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        if (mimeType == null) {
            return OTHER;
        }
        if (mimeType.startsWith("image/")) {
            return IMAGE;
        }
        return mimeType.startsWith("video/") ? VIDEO : OTHER;
    }
}
