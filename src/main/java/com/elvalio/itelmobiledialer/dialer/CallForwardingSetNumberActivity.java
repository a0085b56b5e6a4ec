package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DialogHelper;
import com.elvalio.pbxdialer.R;

/**
 * Asks for the number calls are to be forwarded to ("isNumberexists" tells a change from a first
 * add) and sends it to the switch through the dialer service. The switch's confirmation closes
 * the screen with RESULT_OK and the number in "call_forwarding_number"; without an answer within
 * 15 s the network notice is shown (CallForwardingSetNumberNetworkCheck) and the number can be
 * sent again.
 */
public class CallForwardingSetNumberActivity extends BaseActivity {

    /** Set when the service confirms the number; CallForwardingSetNumberNetworkCheck reads it. */
    boolean connected;
    EditText numberInput;
    DialogHelper alertHelper;
    Handler handler;
    Button saveButton;
    ProgressBar progressBar;

    private final BroadcastReceiver addReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            connected = true;
            handler.removeCallbacksAndMessages(null);
            Intent result = new Intent();
            result.putExtra("call_forwarding_number", intent.getStringExtra("call_forwarding_number"));
            CallForwardingSetNumberActivity.this.setResult(RESULT_OK, result);
            CallForwardingSetNumberActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_forwarding_set_number);
        handler = new Handler();
        alertHelper = new DialogHelper(this);

        boolean numberExists = getIntent().getBooleanExtra("isNumberexists", false);
        ((TextView) findViewById(R.id.title)).setText(numberExists
                ? R.string.call_forwarding_change_number : R.string.call_forwarding_add_number);
        numberInput = (EditText) findViewById(R.id.call_forwarding_number_input);
        // No copy/paste action bar over the number field.
        numberInput.setCustomSelectionActionModeCallback(new CallForwardingActionModeCallback(this));
        progressBar = (ProgressBar) findViewById(R.id.call_forwarding_progress);
        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(new CallForwardingSaveListener(this));
        findViewById(R.id.cancel).setOnClickListener(new CallForwardingCancelListener(this));

        LocalBroadcastManager.getInstance(this).registerReceiver(addReceiver,
                new IntentFilter("CALL_FORWARDING_ADD_OR_CHANGE_ACTION"));
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addReceiver);
        super.onDestroy();
    }

    /** Shows the wait and blocks a second save until the answer or the timeout. */
    static void prepareSave(CallForwardingSetNumberActivity activity) {
        activity.connected = false;
        activity.saveButton.setEnabled(false);
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    static void saveNumber(CallForwardingSetNumberActivity activity, String number) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("call_forwarding_add_or_change_request", number);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /** Starts the no-answer timer for the number just sent. */
    static void finishSave(CallForwardingSetNumberActivity activity) {
        activity.handler.postDelayed(new CallForwardingSetNumberNetworkCheck(activity), 15000);
    }

    static void onNetworkTimeout(CallForwardingSetNumberActivity activity) {
        activity.saveButton.setEnabled(true);
        activity.progressBar.setVisibility(View.GONE);
    }
}
