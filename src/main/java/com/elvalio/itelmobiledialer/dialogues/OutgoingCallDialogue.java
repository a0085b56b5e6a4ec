/*
 * Asks whether an outgoing number, passed as "phonenumber", should be placed through the app or as
 * a native phone call. onCreate starts DialerService. Choosing yes brings RootActivity forward
 * and, two seconds later, runs a StartCallRunnable with the digits-only number. Choosing no, or
 * pressing back, raises DialerService.placingNativeCall and dials through the system with an
 * encoded tel: URI. The package-visible broadcast helper sends a single value on the dialer GUI
 * action.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OutgoingCallDialogue extends BaseActivity {

    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.v("Outgoing-onReceive", "OutgoingCallDialogue onCreate");
        // Dim and window feature are set before super.onCreate and setContentView, since
        // requestWindowFeature must come before content is set.
        getWindow().getAttributes().dimAmount = 0.75f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogue_outgoing);
        // Started when the dialogue opens, so the service runs before either choice; starting an
        // already running service only delivers a new start command.
        startService(new Intent(OutgoingCallDialogue.this, DialerService.class));
        setTitle(com.karumi.dexter.R.string.app_name);

        findViewById(R.id.msg);
        phoneNumber = getIntent().getStringExtra("phonenumber");

    }


    @Override
    protected void onResume() {
        super.onResume();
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
    }

    public void onYes(View view) {
        Intent i = new Intent(this, RootActivity.class);
        // SINGLE_TOP reuses a RootActivity already at the top of the stack instead of stacking
        // another one.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(i);
        // Example: "+1 (555) 010-0100" becomes "15550100100".
        final String number = phoneNumber.replaceAll("\\D", "");

        // The Handler is tied to this thread's looper, so the runnable fires two seconds later on
        // it, after this dialogue has finished.
        new Handler().postDelayed(new StartCallRunnable(this, number), 2000);


        finish();
    }

    public void onNo(View view) {
        // Set before the system call action is started, so OutgoingCallReceiver lets this one
        // native call through.
        DialerService.placingNativeCall = true;
        Intent intent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL dials immediately and needs the CALL_PHONE permission.
        intent.setData(Uri.parse("tel:" + encodeNumber(phoneNumber)));
        startActivity(intent);
        finish();
    }

    private static String encodeNumber(final CharSequence number) {
        try {
            // URLEncoder turns spaces into "+" and a literal plus into "%2B", and the replace then
            // makes spaces "%20". Example: "+1 555" becomes "%2B1%20555".
            return URLEncoder.encode(number.toString(), "UTF-8").replace("+", "%20");
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is treated as choosing the native call and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onNo(null);
            return true;
        }
        return false;
    }

    // Sends a single key/value pair to the dialer
    static void broadcast(OutgoingCallDialogue dialogue, String key, String value) {
        // Delivered only to receivers registered with LocalBroadcastManager in this process.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(dialogue).sendBroadcast(intent);
    }
}
