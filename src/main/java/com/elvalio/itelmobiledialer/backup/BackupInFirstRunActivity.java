/*
 * Runs a first-run screen that signs into Google Drive, finds the newest SQLite backup titled
 * after the saved username, shows its date and size, and lets the user either restore it over the
 * local pbx.db database or move on to TimeWasteActivity. onStart either reuses a saved account
 * that holds both Drive scopes or launches sign-in, whose result comes back through
 * onActivityResult. Both paths end in initDriveClients, which sets mDriveResourceClient and starts
 * the search; every later Drive call depends on that client. A restore runs the query, then
 * downloadLatestBackup, writeBackupToAppData and copyStreamToFile in that order, and any failure
 * on that chain goes through handleCopyFailure, which restarts the restore until retriesLeft runs
 * out. showProgress and dismissProgress share one progressDialog across these asynchronous steps.
 */
package com.elvalio.itelmobiledialer.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Query;
import com.elvalio.itelmobiledialer.dialer.starter.TimeWasteActivity;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;
import com.elvalio.itelmobiledialer.permissions.PermissionDialogActivity;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class BackupInFirstRunActivity extends BaseActivity {
    /**
     * Hidden in onCreate and made visible only by showBackupInfo once a valid newest backup is
     * found, so the date, size and action views stay unseen during the search.
     */
    ScrollView scrollView;
    TextView backupSizeView;
    TextView backupDateView;
    /**
     * The "PBXDialer" preferences supply the "username" used to build the backup title and receive
     * last_backup_date, last_backup_size and the "backup" restore marker.
     */
    SharedPreferences preferences;
    /**
     * Set only by an open-file result (request code 2) in onActivityResult.
     */
    private DriveId driveId;
    //variables used for backup
    private com.google.android.gms.drive.DriveClient mDriveClient;
    /**
     * Null until initDriveClients runs. onStart treats a non-null value as already signed in, and
     * every query, delete, open and discard call goes through this client.
     */
    DriveResourceClient mDriveResourceClient;
    private boolean busy = false;
    /**
     * True from the launch of the sign-in intent until its result arrives, so an onStart that runs
     * while returning from sign-in does not launch a second sign-in.
     */
    private boolean signInPending = false;
    /**
     * Written as 1 for a backup search, 2 for an upload and 3 for a restore.
     */
    int operation = 1;
    /**
     * Decremented by handleCopyFailure, and a retry happens while the value stays at zero or
     * above. Starting from 5, the restore is attempted six times in all (the first try plus five
     * retries) before it gives up.
     */
    int retriesLeft = 5;
    int attempts = 0;
    /**
     * Reused across the chained steps: showProgress keeps a dialog that is already showing, and
     * dismissProgress clears this field only when it has dismissed one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("BackupGooGleDrive", "BackupInFirstRunActivity onCreate enter");

        setContentView(R.layout.activity_drive_test);
        preferences = getSharedPreferences("PBXDialer", MODE_PRIVATE);
        this.scrollView = (ScrollView) findViewById(R.id.scroll_view_backup_view);
        this.scrollView.setVisibility(View.GONE);
        this.backupDateView = (TextView) findViewById(R.id.tv_backup_date);
        this.backupSizeView = (TextView) findViewById(R.id.tv_backup_size);
        Log.i("BackupGooGleDrive", "BackupInFirstRunActivity onCreate exit");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time this activity returns to the foreground, so without this
        // guard every return would sign in or search again.
        if (mDriveResourceClient != null || signInPending) {
            return;
        }

        GoogleSignInOptions signInOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(com.google.android.gms.drive.Drive.SCOPE_FILE)
                .requestScopes(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER)
                .build()
                ;

        // The saved account is reused only when it already holds both scopes requested above; an
        // account holding just one of them is sent through sign-in again.
        Set requiredScopes = new HashSet<>(2);
        requiredScopes.add(com.google.android.gms.drive.Drive.SCOPE_FILE);
        requiredScopes.add(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER);
        GoogleSignInAccount signInAccount = Storage.getInstance(this).getSavedDefaultGoogleSignInAccount();
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            initDriveClients(signInAccount);
        } else {
            signInPending = true;
            // Request code 0 ties the result to the sign-in branch of onActivityResult, which
            // clears signInPending and then either builds the clients or leaves for
            // TimeWasteActivity.
            startActivityForResult(com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, signInOption).getSignInIntent(), 0);
        }
    }

    /**
     * Builds both Drive clients for the account on the application context and starts the backup
     * search at once. Callers pass either a saved account that passed the scope check or a fresh
     * sign-in result.
     */
    private void initDriveClients(GoogleSignInAccount signInAccount) {
        mDriveClient = com.google.android.gms.drive.Drive.getDriveClient(getApplicationContext(), signInAccount);
        mDriveResourceClient = com.google.android.gms.drive.Drive.getDriveResourceClient(getApplicationContext(), signInAccount);
        searchForBackup();
    }

    private void searchForBackup() {
        Log.i("BackupGooGleDrive", "Looking for backup");
        // The dialog shown here stays up until showBackupInfo finds a backup or onNoBackupFound
        // dismisses it.
        showProgress(getString(R.string.looking_for_backups));
        OnClickIsBackupAvailable(null);
    }

    /**
     * The View parameter fits a layout click handler and is ignored; internal callers pass null.
     * Because this activity is finished, back navigation does not return to the backup screen.
     */
    public void switchToTimeWasteActivity(View view) {
        Intent intentd = new Intent(this, TimeWasteActivity.class);
        intentd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentd);
        finish();
    }

    public void OnClickIsBackupAvailable(View view) {
        this.operation = 1;
        // The backup title is the saved username plus "__pbx.db", for example "user1__pbx.db";
        // with no saved username it is just "__pbx.db".
        String bckupName = this.preferences.getString("username", "") + "__pbx.db";
        Log.w("BackupGooGleDrive", "Backup we are looking for: " + bckupName);
        Log.w("BackupGooGleDrive", bckupName);
        // Matches only SQLite files with exactly that title, newest modification first, so index 0
        // of the result is the latest backup, which showBackupInfo keeps.
        Query query = new Query.Builder().addFilter(com.google.android.gms.drive.query.Filters.and(com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.MIME_TYPE, "application/x-sqlite3"), com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, bckupName)))
                .setSortOrder(new com.google.android.gms.drive.query.SortOrder.Builder().addSortDescending(com.google.android.gms.drive.query.SortableField.MODIFIED_DATE).build()).build();
        // The listeners are registered with the activity, so the Tasks API removes them when the
        // activity stops and a late result does not reach a stopped screen.
        this.mDriveResourceClient.query(query)
                .addOnSuccessListener(this, (com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.drive.MetadataBuffer>) buffer -> showBackupInfo(buffer))
                .addOnFailureListener(this, (com.google.android.gms.tasks.OnFailureListener) e -> onBackupSearchFailed(e));
    }

    /**
     * Records the upload operation and hands this activity to FirstRunBackupTask, which runs the
     * upload.
     */
    public void onClickUpdateBackupToDrive(View view) {
        this.operation = 2;
        new FirstRunBackupTask(this).start();
    }

    public void onClickCopyBackupToAppData(View view) {
        // The granted and the rejected callbacks run the same restore steps, so the restore is
        // attempted whether or not storage permission is given.
        PermissionDialogActivity.requestPermission(PermissionDialogActivity.PermissionType.Storage, new AppPermissionListener() {
            @Override
            public void onPermissionGranted() {
                showProgress(getString(R.string.restoring_backups));
                operation = 3;
                String bckupName = preferences.getString("username", "") + "__pbx.db";
                Log.w("BackupGooGleDrive", "Copying backup :" + bckupName);
                // Same query as the search, so index 0 is the newest backup. The result goes to
                // downloadLatestBackup, and a failed query goes to onRetrieveFailed, which counts
                // against retriesLeft.
                Query query = new Query.Builder().addFilter(com.google.android.gms.drive.query.Filters.and(com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.MIME_TYPE, "application/x-sqlite3"), com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, bckupName)))
                        .setSortOrder(new com.google.android.gms.drive.query.SortOrder.Builder().addSortDescending(com.google.android.gms.drive.query.SortableField.MODIFIED_DATE).build()).build();
                mDriveResourceClient.query(query)
                        .addOnSuccessListener(BackupInFirstRunActivity.this, (com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.drive.MetadataBuffer>) buffer -> downloadLatestBackup(buffer))
                        .addOnFailureListener(BackupInFirstRunActivity.this, (com.google.android.gms.tasks.OnFailureListener) e -> onRetrieveFailed(e));
                // The "restore" marker is written as soon as the query starts, before the download
                // has finished or failed.
                SharedPreferences.Editor editor = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit();
                editor.putString("backup", "restore");
                editor.apply();
            }

            @Override
            public void onPermissionRejected() {
                showProgress(getString(R.string.restoring_backups));
                operation = 3;
                String bckupName = preferences.getString("username", "") + "__pbx.db";
                Log.w("BackupGooGleDrive", "Copying backup :" + bckupName);
                Query query = new Query.Builder().addFilter(com.google.android.gms.drive.query.Filters.and(com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.MIME_TYPE, "application/x-sqlite3"), com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, bckupName)))
                        .setSortOrder(new com.google.android.gms.drive.query.SortOrder.Builder().addSortDescending(com.google.android.gms.drive.query.SortableField.MODIFIED_DATE).build()).build();
                mDriveResourceClient.query(query)
                        .addOnSuccessListener(BackupInFirstRunActivity.this, (com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.drive.MetadataBuffer>) buffer -> downloadLatestBackup(buffer))
                        .addOnFailureListener(BackupInFirstRunActivity.this, (com.google.android.gms.tasks.OnFailureListener) e -> onRetrieveFailed(e));
                SharedPreferences.Editor editor = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit();
                editor.putString("backup", "restore");
                editor.apply();
            }
        });
    }

    /**
     * Walks the newest-first result from its oldest end. It deletes every entry after index 0 and
     * uses index 0 to fill the date and size views and the last_backup preferences. The buffer is
     * released in the finally block in every case.
     */
    private void showBackupInfo(com.google.android.gms.drive.MetadataBuffer buffer) {
        boolean backupFound = false;

        try {
            if (buffer != null) {
                Log.w("BackupGooGleDrive", "Backup Count:  " + buffer.getCount());
                // Example: with three results, indices 2 and 1 are deleted and index 0, the
                // newest, is displayed.
                for (int i = buffer.getCount() - 1; i >= 0; i--) {
                    Metadata bFile = buffer.get(i);
                    Log.w("BackupGooGleDrive", "Backup no:  " + i + " Date: " + buffer.get(i).getModifiedDate());
                    if (i != 0 && bFile != null) {
                        // only the latest backup is kept, older ones are deleted
                        Log.w("BackupGooGleDrive", "Deleting old backup: " + bFile.getDriveId());
                        // The delete is started without waiting for its result, so a failed delete
                        // does not stop the display.
                        mDriveResourceClient.delete((DriveResource) bFile.getDriveId().asDriveFile());
                    } else if (bFile != null && bFile.isDataValid()) {
                        String fileName = bFile.getTitle();
                        String fileID = bFile.getDriveId().toString();
                        // Two separate edits store the modification time in milliseconds and the
                        // size in bytes.
                        preferences.edit().putLong("last_backup_date", bFile.getModifiedDate().getTime()).apply();
                        preferences.edit().putLong("last_backup_size", bFile.getFileSize()).apply();

                        java.util.Date date = bFile.getModifiedDate();
                        long fileSize = bFile.getFileSize();
                        String dateText = "";
                        // A zero timestamp leaves the date text empty.
                        if (date.getTime() != 0) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(date.getTime());
                            calendar.getTime();
                            Log.d("Alex", calendar.get(Calendar.MONTH) + " " + calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.YEAR));
                            String month = "";

                            // Calendar.MONTH is zero-based, so 0 maps to January's string and 11
                            // maps to December's.
                            switch (calendar.get(Calendar.MONTH)) {
                                case 0: {
                                    month = getResources().getString(R.string.jan);
                                    break;
                                }
                                case 1: {
                                    month = getResources().getString(R.string.feb);
                                    break;
                                }
                                case 2: {
                                    month = getResources().getString(R.string.mar);
                                    break;
                                }
                                case 3: {
                                    month = getResources().getString(R.string.apr);
                                    break;
                                }
                                case 4: {
                                    month = getResources().getString(R.string.may);
                                    break;
                                }
                                case 5: {
                                    month = getResources().getString(R.string.jun);
                                    break;
                                }
                                case 6: {
                                    month = getResources().getString(R.string.jul);
                                    break;
                                }
                                case 7: {
                                    month = getResources().getString(R.string.aug);
                                    break;
                                }
                                case 8: {
                                    month = getResources().getString(R.string.sept);
                                    break;
                                }
                                case 9: {
                                    month = getResources().getString(R.string.oct);
                                    break;
                                }
                                case 10: {
                                    month = getResources().getString(R.string.nov);
                                    break;
                                }
                                case 11: {
                                    month = getResources().getString(R.string.dec);
                                    break;
                                }
                                default: {
                                    month = "";
                                    break;
                                }
                            }

                            // Calendar.HOUR_OF_DAY is the 24-hour field (0-23), so 13:05 prints
                            // as "13: 05" and 01:05 as "01: 05".
                            dateText = month + " " + calendar.get(Calendar.DATE) + ", " + calendar.get(Calendar.YEAR) + ", " + twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ": " + twoDigits(calendar.get(Calendar.MINUTE));
                        }
                        backupDateView.setText(dateText);
                        StringBuilder sizeInfo = new StringBuilder().append(getString(R.string.size));
                        // Locale.US keeps a dot as the decimal separator whatever the device
                        // locale.
                        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
                        df.applyPattern("0.00");
                        // Sizes of at least 1048576 bytes print in mb, sizes of at least 1024
                        // print in kb, and anything smaller prints in b. For example, 1572864
                        // gives "1.50 mb", 2048 gives "2.00 kb" and 512 gives "512 b".
                        backupSizeView.setText(sizeInfo.append(fileSize >= 1048576 ? df.format(fileSize / 1048576.0) + " mb" : fileSize >= 1024 ? df.format(fileSize / 1024.0) + " kb" : fileSize + " b").toString());
                        Log.w("BackupGooGleDrive", "Existing backup: " + fileName + " " + fileID);
                        backupFound = true;
                    }
                }
            }
            for (Iterator iterator = buffer.iterator(); iterator.hasNext(); ) {
                Metadata data = (Metadata) iterator.next();
                if (data != null) {
                    data.isDataValid();
                }
            }

            // The user stays on this screen with the panel shown only when a backup was found;
            // otherwise the screen moves on.
            if (backupFound) {
                dismissProgress();
                scrollView.setVisibility(View.VISIBLE);
                Log.w("BackupGooGleDrive", "Backup found");
            } else {
                onNoBackupFound();
            }
        } finally {
            if (buffer != null) {
                buffer.release();
            }
        }

    }

    /**
     * A failed search is handled the same way as an empty one.
     */
    private void onBackupSearchFailed(Exception e) {
        Log.w("BackupGooGleDrive", "Problem while retrieving results");
        onNoBackupFound();
    }

    /**
     * Shows a notice and leaves for TimeWasteActivity, so the first run continues without a
     * restore.
     */
    private void onNoBackupFound() {
        dismissProgress();
        ToastUtil.showInfo(ResourceHelper.getString(R.string.no_backup_found));
        Log.w("BackupGooGleDrive", "No backup found");
        switchToTimeWasteActivity(null);
    }

    /**
     * Acts only on index 0, the newest backup, and skips the other entries. Opening is
     * asynchronous, so the buffer is released here while the open is still running, after the
     * Drive ID has been taken from the metadata.
     */
    private void downloadLatestBackup(com.google.android.gms.drive.MetadataBuffer buffer) {
        if (buffer != null) {
            try {
                for (int i = buffer.getCount() - 1; i >= 0; i--) {
                    if (i == 0) {
                        Metadata bFile = buffer.get(i);

                        if (bFile != null && bFile.isDataValid()) {
                            String fileName = bFile.getTitle();
                            String fileID = bFile.getDriveId().toString();
                            bFile.getAlternateLink();
                            Log.w("BackupGooGleDrive", "File retrieving: " + fileName + " " + fileID);

                            com.google.android.gms.drive.DriveFile driveFile = bFile.getDriveId().asDriveFile();
                            // Read-only mode is enough because the contents are only copied out. A
                            // failure to open goes to onDownloadFailed and from there into the
                            // retry logic.
                            mDriveResourceClient.openFile(driveFile, com.google.android.gms.drive.DriveFile.MODE_READ_ONLY)
                                    .continueWithTask((com.google.android.gms.tasks.Continuation) task -> writeBackupToAppData(task))
                                    .addOnFailureListener((com.google.android.gms.tasks.OnFailureListener) e -> onDownloadFailed(e));
                        }
                    }
                }
            } finally {
                if (buffer != null) {
                    buffer.release();
                }
            }
        }
    }

    /**
     * Runs as a continuation once the file is opened. task.getResult() rethrows an open failure,
     * which fails the chained task so that onDownloadFailed receives it.
     */
    private com.google.android.gms.tasks.Task writeBackupToAppData(com.google.android.gms.tasks.Task task) throws Exception {
        com.google.android.gms.drive.DriveContents driveContents = (com.google.android.gms.drive.DriveContents) task.getResult();
        // The database directory is created first because FileOutputStream does not create missing
        // parent directories.
        File currentDB = getDatabasePath("pbx.db").getParentFile();
        if (!currentDB.exists()) {
            Log.d("BackupGooGleDrive", "Directory not found creating directory: " + currentDB.getAbsolutePath() + " " + currentDB.mkdirs());
        }

        // The copy writes straight over the existing pbx.db, replacing its current data.
        currentDB = new File(currentDB, "pbx.db");

        if (!copyStreamToFile(driveContents.getInputStream(), currentDB)) {
            // After a failed copy the retry path runs, and the contents are still discarded so
            // that the opened file is closed.
            handleCopyFailure();
            return mDriveResourceClient.discardContents(driveContents);
        }

        dismissProgress();
        Log.d("BackupGooGleDrive", "Backup writing to App data successful");
        switchToTimeWasteActivity(null);
        // DataHelper.newInstance runs only after the copy has completed.
        DataHelper.newInstance(this);

        // Discarding closes the read-only contents without committing any change to Drive.
        return mDriveResourceClient.discardContents(driveContents);
    }

    private void onDownloadFailed(Exception e) {
        handleCopyFailure();
    }

    private void onRetrieveFailed(Exception e) {
        Log.w("BackupGooGleDrive", "Problem while retrieving results");
        handleCopyFailure();
    }

    /**
     * Copies the stream in 1024-byte chunks and returns true only if the whole loop ends without
     * an exception. Both streams are closed in finally either way, and an error while closing is
     * printed without changing the result.
     */
    private static boolean copyStreamToFile(InputStream inputStream, File outFile) {
        Log.d("BackupGooGleDrive", "copying input stream");
        OutputStream out = null;
        boolean succeed = false;
        try {
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; this loop also stops on a zero-length read.
            while ((read = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            succeed = true;
        } catch (Exception e) {
            Log.e("BackupGooGleDrive", "Exception : " + e);
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return succeed;
    }

    /**
     * Removes the possibly half-written database. It then either restarts the whole restore
     * through onClickCopyBackupToAppData or, once retriesLeft drops below zero, shows an error,
     * moves on and recreates DataHelper.
     */
    private void handleCopyFailure() {
        File db = getDatabasePath("pbx.db");
        if (db.exists()) {
            db.delete();
        }
        this.retriesLeft--;
        if (this.retriesLeft >= 0) {
            // The restart asks for storage permission and queries again. showProgress keeps the
            // dialog that is still showing, so retries do not stack dialogs.
            onClickCopyBackupToAppData(null);
            return;
        }
        dismissProgress();
        ToastUtil.showError(getString(R.string.restoring_backup_failed));
        Log.d("BackupGooGleDrive", "Backup writing to App data failed");
        switchToTimeWasteActivity(null);
        DataHelper.newInstance(this);
    }

    protected final DriveResourceClient getDriveResourceClient() {
        return this.mDriveResourceClient;
    }

    /**
     * Pads single digits with a leading zero: 5 gives "05" and 12 gives "12".
     */
    private static String twoDigits(int n) {
        return n < 10 ? "0" + String.valueOf(n) : String.valueOf(n);
    }

    /**
     * Reads until end of stream in 1024-byte chunks and returns everything read; the stream is
     * left open for the caller.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int readLen;
        while ((readLen = inputStream.read(buf)) != -1)
            outputStream.write(buf, 0, readLen);
        return outputStream.toByteArray();
    }

    /**
     * Static, so it can be called without an instance of this activity.
     */
    static void logBackupFailure() {
        Log.w("BackupGooGleDrive", "updating backup failed");
    }

    static void logBackupSuccess() {
        Log.w("BackupGooGleDrive", "updating backup successful");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the sign-in started in onStart, 2 is an open-file request, and any
        // other code goes to the superclass.
        switch (requestCode) {
            // sign-in request
            case 0:
                // Cleared before the result is checked, so onStart's guard no longer blocks a
                // later sign-in.
                signInPending = false;
                if (resultCode != RESULT_OK) {
                    // Sign-in may fail or be cancelled by the user.
                    Log.e("BackupGooGleDrive", "Sign-in failed.");
                    switchToTimeWasteActivity(null);
                    return;
                }

                com.google.android.gms.tasks.Task<GoogleSignInAccount> getAccountTask =
                        com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);

                // The task built from the returned intent is already complete, so isSuccessful is
                // checked directly instead of waiting on a listener.
                if (getAccountTask.isSuccessful()) {
                    initDriveClients(getAccountTask.getResult());
                } else {
                    Log.e("BackupGooGleDrive", "Sign-in failed.");
                    switchToTimeWasteActivity(null);
                }
                break;

            // open-file request
            case 2:
                if (resultCode == RESULT_OK) {
                    // The chosen file's resource ID is used to open its Drive web page in whatever
                    // app handles ACTION_VIEW.
                    driveId = data.getParcelableExtra("response_drive_id");

                    Log.e("file id", driveId.getResourceId() + "");

                    String url = "https://drive.google.com/open?id=" + driveId.getResourceId();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * If a dialog is already showing, it is kept and the new message is ignored. An exception from
     * that check is printed, and a new dialog is then created.
     */
    private void showProgress(final String message) {

        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = new ProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // Cancelable, so the user can dismiss the dialog while the Drive work keeps running.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Nulls the field only after dismissing a dialog that was showing; any exception is printed
     * and swallowed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Back always leaves for TimeWasteActivity, and that call finishes this activity before super
     * runs.
     */
    @Override
    public void onBackPressed() {
        Log.d("BackupGooGleDrive", "backpressed called");
        switchToTimeWasteActivity(null);
        super.onBackPressed();
    }

}
