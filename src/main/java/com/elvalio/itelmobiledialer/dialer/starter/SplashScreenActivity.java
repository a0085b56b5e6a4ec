/*
 * Startup screen that sets up debugging tools, checks runtime permissions and decides where the
 * app goes next. onCreate starts Stetho, stores the opcode string in the "PBXDialer" preferences
 * and registers signalReceiver for local "signal" broadcasts. Each onResume, and each result with
 * request code 101, runs a Dexter permission check whose result reaches SplashPermissionsListener,
 * while a second listener shows a settings dialog on any denial. startAppServices acts once per
 * instance: it starts the data and dialer services, then sends a user who is not logged in to one
 * of three signup screens, or starts a contact service and a progress timer.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.stetho.Stetho;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.elvalio.itelmobiledialer.d.RetryDefaults;
import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.dialer.ProfileActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.contactmanager.ContactManagerService;
import com.elvalio.itelmobiledialer.service.contactmanager.ContactManagerServiceForMobile;
import com.elvalio.itelmobiledialer.service.data.CommonDataLoaderService;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.pbxdialer.R;

import java.util.Timer;

public class SplashScreenActivity extends BaseActivity {
    DebugLogger logger = new DebugLogger("splashScreen");
    /**
     * Progress starts at 0 of 100; startAppServices adds 30 and openNextScreen resets both values.
     */
    int progressCounter;
    int maxProgress;
    private MultiplePermissionsListener permissionListener;
    /**
     * Guards startAppServices, since the permission check runs again on every resume.
     */
    private boolean appServicesStarted;
    private Timer progressTimer;

    BroadcastReceiver signalReceiver = new SplashSignalReceiver(this);

    public SplashScreenActivity() {
        this.progressCounter = 0;
        this.maxProgress = 100;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String op_code = this.getString(R.string.opcode);

        logger.log("onCreate splash");

        Stetho.InitializerBuilder builder = Stetho.newInitializerBuilder(this);
        builder.enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this));
        builder.enableDumpapp(Stetho.defaultDumperPluginsProvider(this));
        Stetho.initialize(builder.build());
        Log.d("SplashScreenActivity", "onCreate: Stetho initialized");

        // commit() stores op_code synchronously before the layout is set.
        this.getSharedPreferences("PBXDialer", MODE_PRIVATE).edit().putString("op_code", op_code).commit();

        this.setContentView(R.layout.activity_splash);

        LocalBroadcastManager.getInstance(this).registerReceiver(this.signalReceiver, new IntentFilter("com.elvalio.itelmobiledialer.signal"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        String permission_denied_message = getString(R.string.bubbltone_permission_message_denied);
        // Runs on every resume, so coming back from settings after a denial checks the permissions
        // again.
        requestPermissions();
    }

    final void requestPermissions(){
        permissionListener = new SplashPermissionsListener(this);
        // The composite listener forwards each result both to SplashPermissionsListener and to the
        // denial dialog.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.RECORD_AUDIO ,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
                .withListener(new CompositeMultiplePermissionsListener(permissionListener,
                        DialogOnAnyDeniedMultiplePermissionsListener.Builder.withContext(this)
                                .withTitle(getString(R.string.need_permission)).withMessage(getString(R.string.go_to_settings))
                                .withButtonText(android.R.string.ok).build()))
                .check();
    }

    public final void startAppServices() {
        if (this.appServicesStarted) {
            return;
        }
        this.appServicesStarted = true;
        this.startService(new Intent(this, CommonDataLoaderService.class));
        this.startService(new Intent(this, DialerService.class));
        // Unregistering first means the receiver is held once rather than added a second time.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.signalReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.signalReceiver, new IntentFilter("com.elvalio.itelmobiledialer.signal"));
        if (!UserSession.isLoggedIn()) {
            // retryCount 0 opens e-mail signup and 1 opens SMS signup; any other value, negative
            // ones included, opens AutoSignupActivity. The splash screen then finishes.
            if (RetryDefaults.retryCount == 0) {
                final Intent intent = new Intent(this, EmailSignupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            } else if (RetryDefaults.retryCount == 1) {
                final Intent intent = new Intent(this, SignupActivityWithSMS.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            } else {
                final Intent intent = new Intent(this, AutoSignupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            }
            this.finish();
        } else {
            this.logger.log("sign up already done");
            if (UserSession.isLoggedIn()) {
                // failureCount 0 picks ContactManagerService; any other value picks the mobile
                // variant.
                if (RetryDefaults.failureCount == 0) {
                    startService(new Intent(this, ContactManagerService.class));
                } else {
                    startService(new Intent(this, ContactManagerServiceForMobile.class));
                }
            }
            this.progressCounter += 30;
            final Timer timer = new Timer();
            this.progressTimer = timer;
            final long delay = 100L;
            final long period = 1000L;
            // First run after 100 ms, then every 1000 ms, on the Timer's own background thread
            // rather than the UI thread; onDestroy cancels it.
            timer.scheduleAtFixedRate(new SplashProgressTask(this), delay, period);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 101 reruns the permission check; other results are ignored.
        if (requestCode == 101) {
            String permission_denied_message = getString(R.string.bubbltone_permission_message_denied);
            requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.signalReceiver);
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        com.elvalio.itelmobiledialer.util.ActivityTracker.onUserLeave();

    }

    void openNextScreen() {
        // The profile screen opens only when failureCount is 0 and KEY_UPDATE_PROFILE_ACTION is
        // unset; otherwise RootActivity opens with CLEAR_TOP and CLEAR_TASK. Both paths reset the
        // progress values and finish the splash screen.
        if (RetryDefaults.failureCount == 0
                && !DialerPrefs.getBoolean("KEY_UPDATE_PROFILE_ACTION", false)) {
            final Intent intent = new Intent(this, ProfileActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("IS_PROFILE_UPDATE", true);
            this.startActivity(intent);
            this.progressCounter = 0;
            this.maxProgress = 100;
            this.finish();
            return;
        }
        final Intent intent = new Intent(this, RootActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        this.progressCounter = 0;
        this.maxProgress = 100;
        this.finish();
    }
}
