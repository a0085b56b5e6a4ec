/*
 * Feeds three raw resources and then two strings, in that order, through one AdlerChecksum and
 * returns its value. Because the checksum runs on across all five inputs, changing their order or
 * any byte changes the result. rawResourceIds needs at least three entries and strings at least
 * two. A failure to open or read closes the streams and is thrown as a RuntimeException.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;

public final class ResourceChecksum {
    public static long computeResourceChecksum(int[] rawResourceIds,
                                               String[] strings, Context context) {
        Checksum adlerChecksum = new AdlerChecksum();
        byte[] buff = new byte[128];
        InputStream resourceAsStream = null;
        int i;
        // Passes 0 to 2 open rawResourceIds[0..2]; passes 3 and 4 use strings[0] and strings[1].
        for (i = 0; i < 5; i++) {
            CheckedInputStream checkedInputStream = null;
            try {
                try {
                    if (i < 3) {
                        resourceAsStream = context.getResources().openRawResource(rawResourceIds[i]);
                    } else {
                        // getBytes uses the platform default charset, so the checksum of the
                        // strings depends on it.
                        resourceAsStream = new ByteArrayInputStream(strings[i - 3].getBytes());
                    }
                    checkedInputStream = new CheckedInputStream(resourceAsStream, adlerChecksum);
                    while (checkedInputStream.read(buff) >= 0) {
                        // read to the end so the checksum covers the whole stream
                    }
                } catch (Exception e) {
                    // Checked exceptions are wrapped here so that the outer catch can close both
                    // streams and rethrow without a throws clause.
                    throw new RuntimeException(e);
                }
            } catch (Throwable th) {
                if (checkedInputStream != null) {
                    try {
                        checkedInputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (resourceAsStream != null) {
                    try {
                        resourceAsStream.close();
                    } catch (IOException e) {
                    }
                }
                throw th;
            }
            try {
                // Closing the CheckedInputStream also closes the stream it wraps, so the second
                // close below has no further effect.
                checkedInputStream.close();
            } catch (IOException e) {
            }
            if (resourceAsStream != null) {
                try {
                    resourceAsStream.close();
                } catch (IOException e) {
                }
            }
            // Resetting the stream stops the catch block in the next pass from closing this
            // already closed stream if opening the next one fails.
            resourceAsStream = null;
        }
        return adlerChecksum.getValue();
    }
}
