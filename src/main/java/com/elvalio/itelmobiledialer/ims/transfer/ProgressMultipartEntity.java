/*
 * Extends the multipart form so that writing it reports upload progress. writeTo wraps the
 * destination in a ProgressOutputStream, which counts every byte passed through and sends the
 * listener a percentage of totalLength under key. A fresh wrapper is made on each writeTo call, so
 * the count restarts at zero if the entity is written again.
 */
package com.elvalio.itelmobiledialer.ims.transfer;

import android.util.Log;

import com.elvalio.itelmobiledialer.profile.TransferListeners;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

final public class ProgressMultipartEntity extends MultipartEntity {


    private ProgressOutputStream progressStream;

    private TransferListeners.UploadProgressListener listener = null;

    /**
     * Leaves listener null, so writes are counted but nothing is reported.
     */
    public ProgressMultipartEntity() {
    }

    public ProgressMultipartEntity(final TransferListeners.UploadProgressListener listener, String key, long totalLength) {
        this.listener = listener;
        this.key = key;
        this.totalLength = totalLength;
    }

    // Counts the bytes written and reports the progress as a percentage to the listener.
    public static final class ProgressOutputStream extends FilterOutputStream {

        private long bytesWritten;
        private TransferListeners.UploadProgressListener listener = null;
        String key;
        String label;
        String note;
        long totalLength;

        public ProgressOutputStream(final OutputStream out, TransferListeners.UploadProgressListener listener, String key, String label, String note, long totalLength) {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0L;
            this.key = key;
            this.label = label;
            this.note = note;
            this.totalLength = totalLength;
        }

        /**
         * Passes each block to the underlying stream in one call and counts it once. Without this
         * override, FilterOutputStream would send the block byte by byte through write(int), which
         * also reports progress.
         */
        @Override
        public final void write(final byte buf[], final int offset, final int len) throws IOException {
            this.out.write(buf, offset, len);
            this.bytesWritten += len;
            Log.e("transfer amount", " " + bytesWritten);

            if (listener != null) {
                listener.onUploadProgress(key, formatPercent(bytesWritten, totalLength));
            }
        }

        @Override
        public final void write(final int oneByte) throws IOException {
            this.out.write(oneByte);
            this.bytesWritten++;
            Log.e("transfer amounts", " " + bytesWritten);

            if (listener != null) {
                listener.onUploadProgress(key, formatPercent(bytesWritten, totalLength));
            }
        }

        /**
         * Example: 512 of 2048 gives "25%", larger counts are held at "100%", and a zero total
         * gives "0" with no percent sign.
         */
        private static String formatPercent(long soFar, long total) {
            if (total == 0) {
                return "0";
            }
            long percent = soFar * 100 / total;
            if (percent > 100) {
                percent = 100;
            }
            return percent + "%";
        }
    }

    String key;
    long totalLength;

    @Override
    public final void writeTo(OutputStream outstream) throws IOException {
        this.progressStream = new ProgressOutputStream(outstream, listener, key, label, note, totalLength);
        super.writeTo(this.progressStream);
    }

    String label;
    String note;

}
