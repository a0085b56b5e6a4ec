/*
 * Shows an incoming-call prompt over the lock screen, naming the caller from contacts or by number
 * when no name is found. Accepting opens CallFrameGUIActivity for the number and broadcasts
 * "acceptcall". Rejecting broadcasts "rejectcall", and pressing back or leaving the dialogue
 * without answering rejects as well. The answered flag links onYes to onUserLeaveHint, and a
 * DialerEventReceiver listens for dialer broadcasts from onCreate until onDestroy.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.pbxdialer.R;

public class IncomingCallDialogue extends BaseActivity {

    private String phoneNumber;
    private boolean answered;
    private BroadcastReceiver callReceiver;

    public IncomingCallDialogue() {
        super();
        // Created once per instance so the same receiver object registered in onCreate can be
        // unregistered in onDestroy.
        this.callReceiver = new DialerEventReceiver(this);
        answered = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView; the left-icon drawable can only be set after it, as
        // done below.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialogue_incoming);
        setTitle(com.karumi.dexter.R.string.app_name);
        TextView msg = (TextView) findViewById(R.id.msg);
        phoneNumber = getIntent().getStringExtra("phonenumber");

        String name = ContactHelper.getContactName(this, phoneNumber);

        // Only null falls back to the number; an empty name is shown as is.
        if (null == name) {
            name = phoneNumber;
        }

        msg.setText(getString(R.string.incoming_call_from) + " " + name);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

        // Listens on the dialer's own action, separate from the GUI action this class sends on.
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

        // Together these let the prompt show over the lock screen, dismiss a non-secure keyguard,
        // turn the screen on and keep it on while shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);

        // Asks for the keyguard back as the prompt is destroyed, pairing with the dismiss flags
        // set in onCreate.
        KeyguardManager.KeyguardLock lock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("MyApp");

        lock.reenableKeyguard();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityLeft in onUserLeaveHint.
        ActivityTracker.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles the alert when the user clicks the home button or any other button by mistake
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        ActivityTracker.activityLeft();
        if (!answered) {
            onNo(null); // Automatically rejects the call if the user leaves the dialogue
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the view isn't read, which lets onNo be
     * called with null.
     */
    public void onYes(View view) {
        Intent i = new Intent(this, CallFrameGUIActivity.class);
        i.putExtra("from_dialer", "incoming");
        i.putExtra("number", phoneNumber);
        // These extras tell the call screen that the call is incoming and came through this
        // dialogue.
        i.putExtra("fromDialogue", true);
        startActivity(i);
        broadcast("acceptcall", phoneNumber);
        // Set before finish so a later onUserLeaveHint does not reject the accepted call.
        answered = true;
        finish();
    }

    public void onNo(View view) {
        broadcast("rejectcall", phoneNumber);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back rejects the call and is consumed; other keys return false without reaching the base
        // class handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onNo(null);
            return true;
        }
        return false;
    }

    /**
     * Sends one key/value pair on the GUI action, delivered only to receivers registered with
     * LocalBroadcastManager in this process.
     */
    private void broadcast(String key, String value) {
        Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        i.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

}
