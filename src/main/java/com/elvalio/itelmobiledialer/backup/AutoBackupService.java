/*
 * Runs a Google Drive backup as a started service. On creation it reads the saved default Google
 * sign-in account. If that account holds both the Drive file and app-folder scopes, it builds the
 * Drive clients and starts an AutoBackupTask thread with this service. Otherwise it stops itself.
 * getDriveResourceClient returns the resource client, which is null when the scope check failed.
 * The single-thread executor is created in onCreate and shut down in onDestroy.
 */
package com.elvalio.itelmobiledialer.backup;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.drive.DriveResourceClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AutoBackupService extends Service {

    SharedPreferences preferences;
    ExecutorService executor = null;
    private com.google.android.gms.drive.DriveClient driveClient;
    private DriveResourceClient driveResourceClient;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("BackupGooGleDriveSer", "Service: OnBind");
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("BackupGooGleDriveSer", "Service: OnCreate");
        preferences = getSharedPreferences("PBXDialer",
                MODE_PRIVATE);
        executor = Executors.newFixedThreadPool(1); //allows 1 task of executing
        // containsAll below needs every scope in this set granted, so an account with only one of
        // the two scopes makes the service stop.
        Set requiredScopes = new HashSet<>(2);
        requiredScopes.add(com.google.android.gms.drive.Drive.SCOPE_FILE);
        requiredScopes.add(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER);
        GoogleSignInAccount signInAccount = Storage.getInstance(this)
                .getSavedDefaultGoogleSignInAccount();
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            driveClient = com.google.android.gms.drive.Drive.getDriveClient(getApplicationContext(),
                    signInAccount);
            driveResourceClient = com.google.android.gms.drive.Drive.getDriveResourceClient(getApplicationContext(),
                    signInAccount);
            Thread backupTask = new AutoBackupTask(this);
            backupTask.start();
        } else {
            // The Drive clients stay null here, and stopping leads to onDestroy, which still shuts
            // down the executor.
            this.stopSelf();
        }
    }

    @Override
    public void onStart(Intent intent, int startid) {
        Log.d("BackupGooGleDriveSer", "Service: OnStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("BackupGooGleDriveSer", "Service: OnStartCommand");
        // Returns the default start mode from Service; the intent is not read.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("BackupGooGleDriveSer", "Service: OnDestroy");
        // shutdown refuses new tasks but lets queued ones finish. The backup thread was started
        // directly rather than through this executor, so it is not affected.
        executor.shutdown(); //signal to shutdown threads after ongoing or pending tasks finish
        super.onDestroy();
    }

    protected final DriveResourceClient getDriveResourceClient() {
        return driveResourceClient;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all bytes read. An empty stream
     * gives an empty array, and the stream is not closed here.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = -1;
        byte[] buf = new byte[1024];
        while ((i = is.read(buf)) != -1) {
            bo.write(buf, 0, i);
        }
        return bo.toByteArray();
    }

    static void logBackupFailure() {
        Log.w("BackupGooGleDriveSer", "updating backup failed");
    }

    static void logBackupSuccess() {
        Log.w("BackupGooGleDriveSer", "updating backup successful");
    }
}
