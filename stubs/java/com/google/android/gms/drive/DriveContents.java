// Stand-in for play-services-drive's DriveContents: the bytes of one local drive file.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final File file;
    final boolean isNew;
    private OutputStream out;

    DriveContents(File file, boolean isNew) {
        this.file = file;
        this.isNew = isNew;
    }

    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized OutputStream getOutputStream() {
        if (out == null) {
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /** Lets go of the contents unsaved. */
    public void discard(GoogleApiClient client) {
        try {
            LocalDrive.discard(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized void close() throws IOException {
        if (out != null) {
            out.close();
            out = null;
        }
    }
}
