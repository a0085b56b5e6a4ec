/*
 * Shows the startup permission screen and handles the answer to permission request code 111. In
 * onCreate the grant button is wired to StartupContinueClickListener. When every permission is
 * granted, the activity sets RESULT_OK, starts DialerService if that class opened it, and
 * finishes. On API 23 and above, any denial shows a non-cancelable dialog offering Exit or another
 * request. Pressing back reports RESULT_CANCELED to the caller.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

public class StartupPermissionsActivity extends BaseActivity {


    /**
     * Holds the activity_opened_from extra, or null when the launching intent lacks it.
     */
    String openedFrom = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_permissions);
        openedFrom = getIntent().getStringExtra("activity_opened_from");
        ((Button) findViewById(R.id.grant_button)).setOnClickListener(new StartupContinueClickListener(this));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 111 is handled here; any other code goes to the base activity.
        if (requestCode == 111) {
            Log.i("StartupPermissions", "Received response for required permissions request.");
            if (PermissionUtil.allGranted(grantResults)) {
                Log.i("StartupPermissions", "All required permissions have been granted, starting DialerService.");

                setResult(RESULT_OK);

                // The null check comes first because the extra may be absent. The service starts
                // only when the launcher passed DialerService's canonical class name.
                if (openedFrom != null && openedFrom.equals(DialerService.class.getCanonicalName())) {
                    Intent startService = new Intent(this, DialerService.class);
                    startService(startService);
                }

                finish();
            } else {
                Log.i("StartupPermissions", "Permissions were NOT granted. Showing exit dialog");


                // Below API 23 a denial shows nothing, and the screen stays open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("You did not grant required permissions. Do you want to exit?");
                        builder.setPositiveButton("Exit", new StartupCloseClickListener(this));
                        builder.setNegativeButton("Request Permission", new StartupSettingsClickListener(this));
                        // Not cancelable, so the user has to pick one of the two buttons to
                        // dismiss it.
                        builder.setCancelable(false);
                        builder.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }


}
