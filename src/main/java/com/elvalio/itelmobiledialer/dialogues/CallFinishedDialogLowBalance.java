/*
 * Activity shown after a call that displays an optional title and message from its intent, hides
 * the duration and cancel views, and relabels the call-back button as OK wired to
 * CloseClickListener. FinishBroadcastReceiver listens on the local broadcast manager for the
 * dialer GUI intent from onCreate until onDestroy. A Timer runs FinishTimerTask ten seconds after
 * creation, and finish is overridden to drop the transition animation.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.Timer;

public class CallFinishedDialogLowBalance extends BaseActivity {
    private static int maxSmsLength = 160;
    private static short code = 8901;
    private String number;
    private String title;
    private String message;
    private SharedPreferences prefs;
    private static String smsSentAction = "sms_sent";
    private static String smsDeliveredAction = "sms_delivered";

    private BroadcastReceiver guiReceiver = new FinishBroadcastReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_call_finished_dialog);

        LocalBroadcastManager.getInstance(this).registerReceiver(guiReceiver, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));

        prefs = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        number = (String) getIntent().getStringExtra("number");
        if (number == null) {
            number = "Unknown";
        }

        title = (String) getIntent().getStringExtra("title");
        if (title != null) {
            ((TextView) findViewById(R.id.title)).setText(title);
        }

        message = (String) getIntent().getStringExtra("message");
        // The message view is made visible only when the extra exists; otherwise GONE removes it
        // from the layout so it takes no space.
        if (message != null) {
            findViewById(R.id.confirmation_message).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.confirmation_message)).setText(message);
        } else {
            findViewById(R.id.confirmation_message).setVisibility(View.GONE);
        }

        findViewById(R.id.call_duration).setVisibility(View.GONE);
        ((Button) findViewById(R.id.buttonCancel)).setVisibility(View.GONE);

        // The call-back button is reused as the single OK button, since the cancel button is
        // hidden just above.
        Button cancelBtn = (Button) findViewById(R.id.buttonCallBack);
        cancelBtn.setText(getString(R.string.ok_button));
        cancelBtn.setOnClickListener(new CloseClickListener(this));

        // Close the dialog on its own after ten seconds
        new Timer().schedule(new FinishTimerTask(this), 10000L);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(guiReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 right after super.finish turns off the transition animation for every
        // finish of this activity.
        overridePendingTransition(0, 0);
    }
}
