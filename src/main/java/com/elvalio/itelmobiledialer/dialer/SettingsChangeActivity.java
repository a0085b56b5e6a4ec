/*
 * Lets the user change the stored password. onCreate loads the saved password and shows the
 * username. On Save the fields are checked in a fixed order; the first failure shows a toast and
 * clears all three fields. When all checks pass, a confirmation dialog appears, and its Yes button
 * hands control to SettingsChangePasswordClickListener. onResume hides the keyboard and reports to
 * ActivityTracker; onUserLeaveHint reports that the user is leaving.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

public class SettingsChangeActivity extends BaseActivity {
    private String savedPassword;
    SharedPreferences prefs;
    private EditText currentPassView = null;
    EditText newPassView = null;
    private EditText retypePassView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_change_layout);
        currentPassView = (EditText) findViewById(R.id.cur_pass);
        newPassView = (EditText) findViewById(R.id.new_pass);
        retypePassView = (EditText) findViewById(R.id.retype_pass);
        prefs = getSharedPreferences("PBXDialer", MODE_PRIVATE);
        // Read only once here; a password changed elsewhere while this screen is open is not seen
        // until the activity is created again.
        savedPassword = prefs.getString("password", "");

        TextView registeredNumber = (TextView) findViewById(R.id.registered_number);
        String username = prefs.getString("username", "");
        registeredNumber.setText(username);

        // Refers to the same view as currentPassView.
        EditText currentPass = (EditText) findViewById(R.id.cur_pass);
        currentPass.clearFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Each field gets its own call, although all three share the activity's window.
        imm.hideSoftInputFromWindow(currentPassView.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(newPassView.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(retypePassView.getWindowToken(), 0);
        // ActivityTracker hears of every resume here and of every user-initiated leave in
        // onUserLeaveHint.
        ActivityTracker.onActivityResumed();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        ActivityTracker.onUserLeaving();
    }

    /**
     * The id is ignored. The managed dialog is built on the first showDialog and reused after
     * that.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setMessage("Do you really want to Change your current password?")
                .setTitle("Continue?")
                .setPositiveButton("Yes",
                        new SettingsChangePasswordClickListener(this))
                .setNegativeButton("No", null).create();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_button:
                boolean isRunning = true;

                // Checks run in this order: current empty, current not matching the saved one, new
                // empty, retype empty, new and retype different. Example: correct current, new
                // "abc", retype "abd" passes the first four checks and fails the last.
                if ((currentPassView.getText() == null)
                        || (currentPassView.getText().toString().equals(""))) {
                    Toast.makeText(this, R.string.current_password_can_not_be_empty, Toast.LENGTH_SHORT).show();
                    isRunning = false;
                } else if ((currentPassView.getText() == null)
                        || (!currentPassView.getText().toString().equals(savedPassword))) {
                    Toast.makeText(
                            this,
                            R.string.current_password_does_not_match,
                            Toast.LENGTH_SHORT)
                            .show();
                    isRunning = false;
                } else if ((newPassView.getText() == null)
                        || (newPassView.getText().toString().equals(""))) {
                    Toast.makeText(this, R.string.new_password_can_not_be_empty, Toast.LENGTH_SHORT).show();
                    isRunning = false;
                } else if ((retypePassView.getText() == null)
                        || (retypePassView.getText().toString().equals(""))) {
                    Toast.makeText(this, R.string.please_retype_new_password, Toast.LENGTH_SHORT).show();
                    isRunning = false;
                } else if (!retypePassView.getText().toString()
                        .equals(newPassView.getText().toString())) {
                    Toast.makeText(this, R.string.password_do_not_match, Toast.LENGTH_SHORT).show();
                    isRunning = false;
                }
                // Any failure also clears the current password, even when it was correct.
                if(isRunning) showDialog(0);
                else {
                    currentPassView.setText("");
                    newPassView.setText("");
                    retypePassView.setText("");
                }
            break;
            case R.id.cancel_button:
                // Cancel closes the screen without saving anything.
                this.finish();
            break;
        }
    }
}
