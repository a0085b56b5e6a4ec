/*
 * Asks for the permissions needed before a video call, reusing the startup layout with its own
 * message text. The grant button goes to VideoContinueClickListener. The answer to request code
 * 111 is handled as on the startup screen. Full approval sets RESULT_OK, starts DialerService when
 * that class opened this screen, and finishes. A denial on API 23 and above shows a non-cancelable
 * dialog offering Exit or a retry. Pressing back reports RESULT_CANCELED.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

public class VideoPermissionRequestActivity extends BaseActivity {


    String openedFrom = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_permissions);
        // Null when the launching intent has no activity_opened_from extra; it is checked before
        // the service start below.
        openedFrom = getIntent().getStringExtra("activity_opened_from");
        TextView textView = findViewById(R.id.message_textview);
        textView.setText("We need some permission to be granted before making video call. Please grant them first.");
        findViewById(R.id.grant_button).setOnClickListener(new VideoContinueClickListener(this));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 111) {
            // These log tags and texts match the startup screen, so both screens log under
            // StartupPermissions.
            Log.i("StartupPermissions", "Received response for required permissions request.");
            if (PermissionUtil.allGranted(grantResults)) {
                Log.i("StartupPermissions", "All required permissions have been granted, starting DialerService.");

                setResult(RESULT_OK);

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
                        builder.setPositiveButton("Exit", new VideoCloseClickListener(this));
                        builder.setNegativeButton("Request Permission", new VideoSettingsClickListener(this));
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
        // Set before super so the caller receives RESULT_CANCELED when back closes the screen.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }


}
