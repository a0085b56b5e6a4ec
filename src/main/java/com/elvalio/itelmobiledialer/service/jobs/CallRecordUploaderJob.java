package com.elvalio.itelmobiledialer.service.jobs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.JobParameters;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Job service that uploads one call recording, whose path comes from the job parameters, into a
 * "BubbleToneCallRecords" folder on Google Drive.
 */
public class CallRecordUploaderJob extends JobService {
    static final String TAG = "callRecordUploadJob";

    SharedPreferences prefs;
    com.google.android.gms.common.api.GoogleApiClient googleApiClient;

    /**
     * Set on every start. UploadRunnable, or the Drive callback it waits for, passes it back to
     * job.jobFinished.
     */
    JobParameters jobParams = null;
    /**
     * Stays as it was (null on first start) when the job parameters carry no bundle.
     * UploadRunnable builds a File from it.
     */
    String filePath;
    final com.google.android.gms.common.api.ResultCallback<com.google.android.gms.drive.DriveApi.DriveContentsResult> contentsCallback = new DriveContentsCallback(this);

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        prefs = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        jobParams = jobParameters;

        if (jobParams.getExtras() != null) {
            this.filePath = jobParameters.getExtras().getString("KEY_RECORDER_FILE_PATH");
            Log.d(TAG, "onStartJob: filePath received = " + filePath);
        }

        new Thread(new ApiConnectRunnable(this)).start();

        return true;
    }

    // Looks up the non-trashed "BubbleToneCallRecords" folder, inside the given folder or across the whole drive.
    public final DriveId getBubbleToneFolder(com.google.android.gms.drive.DriveFolder driveFolder) {
        Log.d(TAG, "getBubbleToneFolder: called");
        List<Filter> filters = new ArrayList<>();
        filters.add(com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TRASHED, Boolean.FALSE));
        filters.add(com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, "BubbleToneCallRecords"));

        Query query = new Query.Builder()
                .addFilter(com.google.android.gms.drive.query.Filters.and(filters))
                .build();

        com.google.android.gms.drive.DriveApi.MetadataBufferResult res;

        // A null folder searches the whole drive instead of one folder.
        if (driveFolder == null) {
            res = (com.google.android.gms.drive.DriveApi.MetadataBufferResult) com.google.android.gms.drive.Drive.DriveApi.query(googleApiClient, query).await();
        } else {
            res = (com.google.android.gms.drive.DriveApi.MetadataBufferResult) driveFolder.queryChildren(googleApiClient, query).await();
        }

        if (res.getStatus().isSuccess()) {
            Log.d(TAG, "getBubbleToneFolder: successfully got meta data buffer");
            MetadataBuffer metadataBuffer = null;
            try {
                metadataBuffer = res.getMetadataBuffer();

                if (metadataBuffer != null) {

                    // Only the first non-null entry is returned. If several folders share the
                    // title, the buffer's order decides which one is used.
                    for (Metadata metadata : metadataBuffer) {
                        DriveId did;
                        String title, mimeType;
                        if (metadata != null) {
                            did = metadata.getDriveId();
                            title = metadata.getTitle();
                            mimeType = metadata.getMimeType();
                            Log.d(TAG, "getBubbleToneFolder: did = " + did +
                                    " title =" + title + " mime = " + mimeType);

                            return metadata.getDriveId();
                        }
                    }
                }
            } finally {
                if (metadataBuffer != null) {
                    metadataBuffer.release();
                }
            }
        } else {
            Log.d(TAG, "getBubbleToneFolder: nothing in metadata buffer");
        }

        // Returned when the query is not reported as successful or matches nothing. Callers then
        // create a new folder.
        return null;
    }

    /**
     * Reads in 1024-byte chunks until the stream ends and returns all bytes. An empty stream gives
     * an empty array. The caller owns the stream, and it is not closed here.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int bytesRead;
        while ((bytesRead = is.read(b)) != -1) {
            bo.write(b, 0, bytesRead);
        }
        return bo.toByteArray();
    }
}
