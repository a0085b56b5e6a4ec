/*
 * Receiver that turns the signup result broadcast into the login screen's next step. The progress
 * dialog is dismissed for every broadcast, before the action is even checked. Success promotes the
 * stored temporary PIN to the saved password and moves on to the backup first-run screen; failure
 * shows the login error; any other status, or a broadcast without extras, changes nothing else.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.backup.BackupInFirstRunActivity;
import com.elvalio.pbxdialer.R;

final class LoginSignupReceiver extends BroadcastReceiver {
    final LoginActivity activity;

    LoginSignupReceiver(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.dismissProgressDialog();
        if (intent.getAction().equals("com.elvalio.itelmobiledialer.signupintent")) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String result = extras.getString("signup_status");
                if ("success".equalsIgnoreCase(result)) {
                    // commit writes synchronously, so the password is stored before registration
                    // is sent and the next screen starts; a missing TEMP_PIN stores an empty
                    // password.
                    this.activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putString("password", this.activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("TEMP_PIN", "")).commit();
                    this.activity.sendCountryNumberRegistration();
                    this.activity.startActivity(new Intent(this.activity, BackupInFirstRunActivity.class));
                    this.activity.finish();
                } else if ("failed".equalsIgnoreCase(result)) {
                    this.activity.showError(this.activity.getString(R.string.login_falied));
                }
            }
        }
    }
}
