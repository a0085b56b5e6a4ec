/*
 * onCreate binds the views, builds the backup alarm PendingIntent and restores the frequency
 * spinner, whose listener schedules or cancels the alarm. onStart reuses a saved Google account
 * only if it holds both the Drive file scope and the app folder scope. Otherwise it launches
 * sign-in with request code 0, and onActivityResult then either signs in or finishes the activity.
 * onSignedIn creates the Drive clients and runs the lookup, which keeps the newest match, stores
 * its date and size in preferences and deletes the older matches. setupViews and the lookup read
 * those preferences back to show or hide the last-backup details.
 */
package com.elvalio.itelmobiledialer.backup;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Query;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Settings screen for the chat database backup on Google Drive. On start it requires a Drive
 * sign-in and then looks up the existing backup. If none is found, or the lookup fails, the screen
 * stays without a last backup, so the first one can be made with "Back up now".
 */
public class ChatBackupSettingsActivity extends BaseActivity {

    /**
     * Holds the auto backup frequency choices from auto_backup_options; AutoBackupSpinnerListener
     * maps its positions to alarm intervals.
     */
    Spinner languageSpinner;
    TextView lastBackupDateView, backupSizeView;
    View backupNowView;
    /**
     * Set to 1 by the lookup and to 2 when an upload starts.
     */
    int backupMode = 1;
    /**
     * Built in onCreate and shared with AutoBackupSpinnerListener, which sets and cancels the
     * repeating alarm with it.
     */
    PendingIntent backupAlarmIntent;

    /**
     * Copies of the "last_backup_date" (milliseconds) and "last_backup_size" (bytes) preferences;
     * both being 0 means no backup is known.
     */
    long lastBackupDate, lastBackupSize;
    SharedPreferences preferences;

    private boolean inProgress = false;

    private com.google.android.gms.drive.DriveClient driveClient;
    /**
     * Null until onSignedIn runs, so getDriveResourceClient and the lookup depend on sign-in
     * having completed.
     */
    private DriveResourceClient driveResourceClient;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_backup_settings);
        // The private "PBXDialer" preferences hold the username, the spinner position and the last
        // backup figures used on this screen.
        preferences = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        lastBackupDateView = (TextView) findViewById(R.id.tv_last_backupdate);
        backupSizeView = (TextView) findViewById(R.id.tv_backup_size);
        backupNowView = (RelativeLayout) findViewById(R.id.rl_backup_now);
        languageSpinner = (Spinner) findViewById(R.id.language_spinner);
        // Uses request code 0. The spinner listener schedules and cancels alarms with
        // this same PendingIntent, so a new schedule replaces the old one and cancel finds it.
        backupAlarmIntent = PendingIntent.getService(this, 0, new Intent(this, AutoBackupService.class), PendingIntent.FLAG_IMMUTABLE);
        // Must run after preferences and backupNowView are assigned, because setupViews reads
        // both.
        setupViews();
        languageSpinner = (Spinner) findViewById(R.id.language_spinner);
        ArrayAdapter langListAdapter = new ArrayAdapter (this, R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.auto_backup_options));
        langListAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        languageSpinner.setAdapter (langListAdapter);
        // Position 3 is the default when nothing is stored. The spinner listener only stores that
        // position and leaves any alarm unchanged.
        languageSpinner.setSelection(preferences.getInt("AUTO_BACKUP_SELECTION_POSITION", 3));
        languageSpinner.setOnItemSelectedListener(new AutoBackupSpinnerListener(this));

    }

    /**
     * Refreshes the screen from current state. It shows the offline banner when there is no
     * network, rebinds the click listeners, labels the backup-now view by whether it is enabled,
     * and shows the last backup details from preferences. It runs again after every upload result.
     */
    final void setupViews(){

        if(DialerUtils.isNetworkConnected(this)){
            findViewById(R.id.rl_internet_error).setVisibility(View.GONE);
        }else{
            findViewById(R.id.rl_internet_error).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.button_back).setOnClickListener(new BackButtonListener(this));
        backupNowView.setOnClickListener(new BackupNowClickListener(this));
        findViewById(R.id.ll_auto_back_up).setOnClickListener(new AutoBackupClickListener(this));

        if(!backupNowView.isEnabled()) ((TextView)findViewById(R.id.tv_backup_now)).setText(R.string.backing_up);
        else ((TextView)findViewById(R.id.tv_backup_now)).setText(R.string.backup_now);
        lastBackupDate = preferences.getLong("last_backup_date", 0);
        lastBackupSize = preferences.getLong("last_backup_size", 0);
        // Only both values being 0 hides the section; a stored date with size 0 still shows it.
        if (lastBackupSize == 0 && lastBackupDate == 0 ){
            findViewById(R.id.rl_last_backup).setVisibility(View.GONE);
        }
        else{
            findViewById(R.id.rl_last_backup).setVisibility(View.VISIBLE);
            showLastBackupInfo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both scopes are required, so an account missing either one goes through sign-in again.
        Set requiredScopes = new HashSet<>(2);
        requiredScopes.add(com.google.android.gms.drive.Drive.SCOPE_FILE);
        requiredScopes.add(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER);
        // A null result, meaning no saved account, also leads to the sign-in flow.
        GoogleSignInAccount signInAccount = Storage.getInstance(this).getSavedDefaultGoogleSignInAccount();
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            onSignedIn(signInAccount);
        } else {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(com.google.android.gms.drive.Drive.SCOPE_FILE).requestScopes(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER).build();
            // Request code 0 is matched in onActivityResult, which continues with onSignedIn or
            // finishes the activity.
            startActivityForResult(com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, signInOptions).getSignInIntent(), 0);
        }
    }

    private void onSignedIn(GoogleSignInAccount googleSignInAccount) {
        // Both clients are built from the application context rather than from this activity.
        driveClient = com.google.android.gms.drive.Drive.getDriveClient(getApplicationContext(), googleSignInAccount);
        driveResourceClient = com.google.android.gms.drive.Drive.getDriveResourceClient(getApplicationContext(), googleSignInAccount);
        // The lookup ignores its view argument, so null is passed.
        OnClickIsBackupAvailable(null);

    }

    /**
     * Returns null until sign-in has completed.
     */
    protected final DriveResourceClient getDriveResourceClient() {
        return driveResourceClient;
    }

    public void finishActivity(View v) {
        finish();
    }

    /**
     * Lists matching backups and passes the result to onBackupListed or onQueryFailed.
     * driveResourceClient is used without a null check, so onSignedIn must have run first.
     */
    public void OnClickIsBackupAvailable(View v) {

        backupMode = 1;
        String username = preferences.getString("username", "");
        String backupFileName = username + "__pbx.db";

        String console = "BackupGooGleDrive";
        Log.w(console, "Backup we are looking for: " + backupFileName);
        Log.w(console,backupFileName);

        // Sorted by modified date, newest first, so index 0 is the newest match, which
        // onBackupListed keeps.
        Query query = new Query.Builder().addFilter(com.google.android.gms.drive.query.Filters.and(
                        com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.MIME_TYPE, "application/x-sqlite3"),
                        com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, backupFileName)))
                .setSortOrder(new com.google.android.gms.drive.query.SortOrder.Builder()
                        .addSortDescending(com.google.android.gms.drive.query.SortableField.MODIFIED_DATE).build())
                .build();
        // These listeners are scoped to this activity, so they are removed when it stops and any
        // result arriving later is dropped.
        driveResourceClient.query(query).addOnSuccessListener(this, this::onBackupListed)
                .addOnFailureListener(this, this::onQueryFailed);

    }

    /**
     * Starts the upload on a separate BackupUploadThread that is given this activity.
     */
    public void onClickUpdateBackupToDrive(View v) {
        backupMode = 2;
        Thread backupThread = new BackupUploadThread(this);
        backupThread.start();
    }

    /**
     * For example, with 3 matches sorted newest first, indexes 2 and 1 are deleted and index 0 is
     * kept; if index 0 is valid, its modified time and size are stored. An empty result leaves
     * foundBackup false and goes to onNoBackupFound.
     */
    private void onBackupListed(com.google.android.gms.drive.MetadataBuffer metadataBufferResult) {
        boolean foundBackup = false;
        try {
            if (metadataBufferResult != null) {
                String console = "BackupGooGleDrive";
                Log.w(console, "Backup Count:  " + metadataBufferResult.getCount());
                // Keeps the entry at index 0 and deletes all others
                for (int i=metadataBufferResult.getCount()-1; i >= 0; i--) {
                    Metadata metadata = metadataBufferResult.get(i);
                    Log.w(console, "Backup no:  " + i + " Date: " + metadataBufferResult.get(i).getModifiedDate());
                    // Only index 0 can set foundBackup, and only when metadata.isDataValid() returns true.
                    if (i==0) {
                        if (metadata != null) {
                            if (metadata.isDataValid()) {
                                foundBackup = true;
                                String currentTitle = metadata.getTitle();
                                String currentDriveId = metadata.getDriveId().toString();
                                // apply updates the in-memory preferences at once, so the values
                                // read back below already include these writes.
                                preferences.edit().putLong("last_backup_date", metadata.getModifiedDate().getTime()).apply();
                                preferences.edit().putLong("last_backup_size", metadata.getFileSize()).apply();
                                Log.w(console, "Existing backup: " + currentTitle + " " + currentDriveId);
                            }
                        }
                    }
                    else {
                        if (metadata != null) {
                            Log.w(console, "Deleting old backup: " + metadata.getDriveId());
                            // The delete task is not awaited, and its outcome is not reported.
                            driveResourceClient.delete((DriveResource) metadata.getDriveId().asDriveFile());
                        }
                    }
                }
            }
            for (Metadata metadata : metadataBufferResult) {
                if (metadata != null) {
                    metadata.isDataValid();
                }
            }

        } finally {
            if (metadataBufferResult != null) {
                // Runs in all cases, including when the loop throws, so the buffer is always
                // released once it is non-null.
                metadataBufferResult.release();
            }

        }

        // Reads back the values just stored, so the shown figures match preferences.
        if (foundBackup) {
            dismissProgressDialog();
            String console = "BackupGooGleDrive";
            Log.w(console, "Backup found");
            lastBackupDate = preferences.getLong("last_backup_date", 0);
            lastBackupSize = preferences.getLong("last_backup_size", 0);
            if (lastBackupSize == 0 && lastBackupDate == 0 ){
                findViewById(R.id.rl_last_backup).setVisibility(View.GONE);
            }
            else{
                findViewById(R.id.rl_last_backup).setVisibility(View.VISIBLE);
                showLastBackupInfo();
            }
        } else
            onNoBackupFound();
    }

    /**
     * A failed query is handled like an empty result.
     */
    private void onQueryFailed(Exception e) {
        String console = "BackupGooGleDrive";
        Log.w(console, "Problem while retrieving results");
        onNoBackupFound();
    }

    private void showLastBackupInfo() {
        // Both labels are built from the cached fields, so those fields must be refreshed from
        // preferences first.
        lastBackupDateView.setText(getString(R.string.last_backup)+" " +formatDate(lastBackupDate));
        backupSizeView.setText(getString(R.string.total_size)+" " +formatSize(lastBackupSize));
    }

    /**
     * The US locale fixes "." as the decimal separator. Thresholds use 1024: for example, 500
     * gives "500 b", 1536 gives "1.50 kb" and 3,145,728 gives "3.00 mb".
     */
    private static String formatSize(long bytes) {
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        decimalFormat.applyPattern("0.00");
        if(bytes >= 1024 * 1024) return decimalFormat.format(bytes / (1024.0 * 1024.0)) + " mb";
        if(bytes >= 1024) return decimalFormat.format(bytes / 1024.0) + " kb";
        return bytes + " b";
    }

    /**
     * Leaves the last-backup section as setupViews last set it, so previously stored figures stay
     * visible.
     */
    private void onNoBackupFound() {
        dismissProgressDialog();
        String console = "BackupGooGleDrive";
        Log.w(console, "No backup found");
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all bytes in one array, so the
     * whole input is held in memory. The stream is not closed here; the caller closes it.
     */
    public static byte[] readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = stream.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
        return output.toByteArray();
    }

    /**
     * Set only from a request code 2 result.
     */
    private DriveId driveId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 is the sign-in started by onStart, code 2 carries a DriveId extra, and any other
        // code goes to the superclass.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    com.google.android.gms.tasks.Task<GoogleSignInAccount> getAccountTask =
                            com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
                    if (getAccountTask.isSuccessful()) {
                        onSignedIn(getAccountTask.getResult());
                    } else {
                        Log.e("BackupGooGleDrive", "Sign-in failed.");
                        // A sign-in that fails to resolve an account closes the screen, since
                        // nothing here works without the Drive clients.
                        finish();
                    }
                } else {
                    Log.e("BackupGooGleDrive", "Sign-in failed.");
                    finish();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {

                    // Reads the "response_drive_id" extra and opens the file's Drive web page,
                    // built from its resource id, in an external viewer.
                    driveId = data.getParcelableExtra("response_drive_id");
                    Log.e("file id",driveId.getResourceId()+"");
                    String url="https://drive.google.com/open?id="+driveId.getResourceId();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Exceptions from dismiss are printed and swallowed; the field is cleared only after a showing
     * dialog was dismissed.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns "" for 0. Otherwise it returns the month name from resources, the day, the year and
     * a 24-hour time in the device's zone. For example, month index 2, day 5, hour 9 and minute 7
     * give the mar string, then "5, ", the year and ", 09: 07".
     */
    private String formatDate(Long timeInMsec) {
        if (timeInMsec == 0) return "";
        StringBuilder sb = new StringBuilder();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMsec);

        cal.getTime();
        Log.d("Robin", cal.get(Calendar.MONTH) + " " + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.YEAR));
        // Calendar.MONTH is 0-based, so case 0 maps to the jan string and case 11 to dec.
        switch (cal.get(Calendar.MONTH)) {
            case 0:
                sb.append(getResources().getString(R.string.jan)).append(" ");
                break;
            case 1:
                sb.append(getResources().getString(R.string.feb)).append(" ");
                break;
            case 2:
                sb.append(getResources().getString(R.string.mar)).append(" ");
                break;
            case 3:
                sb.append(getResources().getString(R.string.apr)).append(" ");
                break;
            case 4:
                sb.append(getResources().getString(R.string.may)).append(" ");
                break;
            case 5:
                sb.append(getResources().getString(R.string.jun)).append(" ");
                break;
            case 6:
                sb.append(getResources().getString(R.string.jul)).append(" ");
                break;
            case 7:
                sb.append(getResources().getString(R.string.aug)).append(" ");
                break;
            case 8:
                sb.append(getResources().getString(R.string.sept)).append(" ");
                break;
            case 9:
                sb.append(getResources().getString(R.string.oct)).append(" ");
                break;
            case 10:
                sb.append(getResources().getString(R.string.nov)).append(" ");
                break;
            case 11:
                sb.append(getResources().getString(R.string.dec)).append(" ");
                break;
            default:
                sb.append(" ");
                break;
        }
        sb.append(cal.get(Calendar.DAY_OF_MONTH)).append(", ");
        sb.append(cal.get(Calendar.YEAR)).append(", ");
        sb.append(pad(cal.get(Calendar.HOUR_OF_DAY))).append(": ");
        sb.append(pad(cal.get(Calendar.MINUTE)));
        return sb.toString();
    }

    /**
     * Zero-pads one-digit values: 7 gives "07" and 12 gives "12".
     */
    private static String pad(int c) {
        if (c < 10) return "0" + String.valueOf(c);
        else return String.valueOf(c);
    }

    @Override
    public void onBackPressed() {
        // finishActivity calls finish before the default back handling runs.
        finishActivity(null);
        super.onBackPressed();
    }

    /**
     * Touches views, so it must run on the main thread. It hides the progress bar, re-enables the
     * backup-now view and re-runs setupViews, so the label and details follow preferences.
     */
    void onBackupFailed() {
        findViewById(R.id.progressbar_backup).setVisibility(View.GONE);
        backupNowView.setEnabled(true);
        ToastUtil.showToast(ResourceHelper.getString(R.string.chat_history_media_back_up_failed));
        setupViews();
        Log.w("BackupGooGleDrive", "updating backup failed");
    }

    /**
     * Same restore path as onBackupFailed, without the failure toast.
     */
    void onBackupSucceeded() {
        findViewById(R.id.progressbar_backup).setVisibility(View.GONE);
        backupNowView.setEnabled(true);
        setupViews();
        Log.w("BackupGooGleDrive", "updating backup successful");
    }
}
