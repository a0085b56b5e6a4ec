package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Started service that uploads one call recording, whose path arrives in the
 * "KEY_RECORDER_FILE_PATH" extra. START_NOT_STICKY means it is not restarted after being killed.
 */
public class CallRecordUploadService extends Service {

    private final String TAG = "callRecordUpload";

    SharedPreferences prefs;
    String filePath;
    GoogleApiClient apiClient;
    final com.google.android.gms.common.api.ResultCallback<DriveApi.DriveContentsResult> resultCallback = new UploadResultCallback(this);


    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG,"Service: OnBind");
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG,"Service: OnCreate");
        prefs = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG,"Service: OnStartCommand");
        // Each start overwrites filePath, and its upload callback keeps the path it had then. The
        // intent must not be null.
        filePath = intent.getStringExtra("KEY_RECORDER_FILE_PATH");
        Log.d(TAG,"onStartCommand: filePath = "+filePath);
        // On the first start this branch only builds the client and calls connect(); the contents
        // are requested directly only on later starts, when the client already exists.
        if(apiClient==null) {
            Log.d(TAG, "connectToAPIClient: called");
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi( Drive.API)
                    .addScope( Drive.SCOPE_APPFOLDER)
                    .addScope( Drive.SCOPE_FILE)
                    .addConnectionCallbacks(new DriveConnectionCallbacks(this))
                    .addOnConnectionFailedListener(new ConnectionFailedListener(this))
                    .build();

            apiClient.connect();
        }
        else {
            apiClient.connect();
            Drive.DriveApi.newDriveContents(apiClient).setResultCallback(new UploadResultCallback(this));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"Service: OnDestroy");
        // Guarded because onDestroy can run without any start having built the client.
        if(apiClient!=null)
            apiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Reads to end of stream in 1 KB chunks and returns every byte. An empty stream gives an empty
     * array, and the stream is left open.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead = 0;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        return output.toByteArray();
    }

    /**
     * Queries for a non-trashed item titled "BubbleToneCallRecords", under parentFolder or through
     * Drive.DriveApi when it is null. Returns the DriveId of the first non-null match, or null when the query
     * fails or nothing matches.
     */
    public DriveId getBubbleToneFolder (DriveFolder parentFolder) {

        Log.d(TAG,"getBubbleToneFolder: called");
        List<Filter> filters = new ArrayList<>();
        Filter notTrashedFilter = com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TRASHED, false);
        Filter equalsFilter = com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, "BubbleToneCallRecords");
        filters.add(notTrashedFilter);
        filters.add(equalsFilter);
        Query query = new Query.Builder()
                .addFilter(com.google.android.gms.drive.query.Filters.and(filters))
                .build();

        DriveApi.MetadataBufferResult result;

        if(parentFolder==null)
            result = Drive.DriveApi.query(apiClient,query).await();
        else
            result = parentFolder.queryChildren(apiClient,query).await();

        if(result.getStatus().isSuccess()) {
            Log.d(TAG,"getBubbleToneFolder: successfully got meta data buffer");

            MetadataBuffer metaDataBuffer = null;
            try {
                metaDataBuffer = result.getMetadataBuffer();

                if (metaDataBuffer != null) {

                    // Returning from inside the loop still runs the finally block, so the buffer
                    // is released on every path.
                    for (Metadata res : metaDataBuffer) {
                        if (res != null) {
                            DriveId did = res.getDriveId();
                            String title = res.getTitle();
                            String mime = res.getMimeType();
                            Log.d(TAG,"getBubbleToneFolder: did = "+did+" title ="+title+" mime = "+mime);
                            return res.getDriveId();
                        }
                    }
                }
            } finally {
                if (metaDataBuffer != null) {
                    metaDataBuffer.release();
                }
            }

        }
        else
            Log.d(TAG,"getBubbleToneFolder: nothing in metadata buffer");

        return  null;
    }

    // Writes the recorded file into the new drive contents, then creates the records folder and continues there.
    static void uploadInDrive(CallRecordUploadService service, DriveApi.DriveContentsResult contentsResult, String filePath) throws Exception {
        // filePath is the one its start gave. A missing file is only logged; no folder or file is
        // created for it.
        File file = new File(filePath);
        if (file.exists()) {
            FileInputStream inputStream = new FileInputStream(file);
            try {
                contentsResult.getDriveContents().getOutputStream().write(readStream(inputStream));
            } finally {
                inputStream.close();
            }
        } else {
            Log.e("callRecordUpload", "uploadInDrive: file not fount ");
            return;
        }
        String name = file.getName();
        // The file is always created with the "audio/x-wmv" type. FolderResultCallback receives
        // the file change set and the contents to finish the upload.
        MetadataChangeSet fileChangeSet = new MetadataChangeSet.Builder().setTitle(name).setMimeType("audio/x-wmv").setStarred(false).build();
        MetadataChangeSet folderChangeSet = new MetadataChangeSet.Builder().setTitle("BubbleToneCallRecords").setStarred(false).build();
        Drive.DriveApi.getRootFolder(service.apiClient).createFolder(service.apiClient, folderChangeSet)
                .setResultCallback(new FolderResultCallback(service, fileChangeSet, contentsResult));
    }

    /**
     * Each call starts a new thread, and nothing limits how many uploads run at once.
     */
    static void uploadInBackground(CallRecordUploadService service, DriveApi.DriveContentsResult contentsResult, String filePath) {
        new Thread(new DriveUploadTask(service, contentsResult, filePath)).start();
    }

}
