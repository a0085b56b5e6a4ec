package com.elvalio.itelmobiledialer.profile;

/**
 * One file part of a multipart request: the name the server sees, the bytes and the mime type.
 */
public final class FilePart {
    final String fileName;
    final byte[] content;
    final String mimeType;

    public FilePart(String fileName, byte[] content, String mimeType) {
        this.fileName = fileName;
        this.content = content;
        this.mimeType = mimeType;
    }
}
