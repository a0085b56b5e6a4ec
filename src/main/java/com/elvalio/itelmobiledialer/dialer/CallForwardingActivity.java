package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

/**
 * Call forwarding screen (opened from the Configuration tab). It asks the switch, through the
 * dialer service, where calls are forwarded to and shows the answer; from here a number is added
 * or changed (CallForwardingSetNumberActivity) and forwarding is disabled. A request that gets no
 * answer within 15 s shows the network notice (CallForwardingNetworkCheck).
 */
public class CallForwardingActivity extends BaseActivity implements View.OnClickListener {

    /** Set when the service answers the last request; CallForwardingNetworkCheck reads it. */
    boolean connected;
    /** The number calls are forwarded to; empty when forwarding is off, null until known. */
    String forwardNumber;
    boolean waiting;
    Handler handler;

    TextView statusView;
    TextView numberView;
    ProgressBar progressBar;
    Button addButton;
    Button editButton;
    Button disableButton;

    private final BroadcastReceiver forwardingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            connected = true;
            waiting = false;
            if ("CALL_FORWARDING_DISABLE_ACTION".equals(intent.getAction())) {
                // The answer to a disable request carries only a status: ask again for the state.
                requestForwardingStatus();
            } else {
                String number = intent.getStringExtra("call_forwarding_number");
                forwardNumber = number == null ? "" : number;
            }
            updateViews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_forwarding);
        handler = new Handler();

        statusView = (TextView) findViewById(R.id.call_forwarding_status);
        numberView = (TextView) findViewById(R.id.call_forwarding_number);
        progressBar = (ProgressBar) findViewById(R.id.call_forwarding_progress);
        addButton = (Button) findViewById(R.id.call_forwarding_add);
        editButton = (Button) findViewById(R.id.call_forwarding_edit);
        disableButton = (Button) findViewById(R.id.call_forwarding_disable);

        findViewById(R.id.button_close).setOnClickListener(new CallForwardingCloseListener(this));
        findViewById(R.id.call_forwarding_refresh).setOnClickListener(new CallForwardingRefreshListener(this));
        addButton.setOnClickListener(new CallForwardingAddNumberListener(this));
        editButton.setOnClickListener(new CallForwardingEditNumberListener(this));
        disableButton.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("CALL_FORWARDING_QUERY_ACTION");
        filter.addAction("CALL_FORWARDING_ADD_OR_CHANGE_ACTION");
        filter.addAction("CALL_FORWARDING_DISABLE_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(forwardingReceiver, filter);

        prepareRefresh();
        requestForwardingStatus();
        updateViews();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(forwardingReceiver);
        super.onDestroy();
    }

    /** Forgets the known state, so the screen shows the wait until the new answer comes. */
    final void prepareRefresh() {
        forwardNumber = null;
        waiting = true;
    }

    /** Asks the switch for the forwarding state and starts the no-answer timer. */
    final void requestForwardingStatus() {
        waiting = true;
        sendRequest("call_forwarding_query_request", "");
    }

    /** Disable button: asks the switch to stop forwarding. */
    @Override
    public void onClick(View view) {
        waiting = true;
        sendRequest("call_forwarding_disable_request", "");
        updateViews();
    }

    private void sendRequest(String key, String value) {
        connected = false;
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new CallForwardingNetworkCheck(this), 15000);
    }

    /** Shows the wait, the forwarded-to number with change and disable, or add when off. */
    final void updateViews() {
        progressBar.setVisibility(waiting ? View.VISIBLE : View.GONE);
        if (forwardNumber == null) {
            statusView.setText(waiting ? R.string.call_forwarding_querying : R.string.call_forwarding_unknown);
            numberView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            disableButton.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(forwardNumber)) {
            statusView.setText(R.string.call_forwarding_off);
            numberView.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            disableButton.setVisibility(View.GONE);
        } else {
            statusView.setText(R.string.call_forwarding_on);
            numberView.setText(forwardNumber);
            numberView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            disableButton.setVisibility(View.VISIBLE);
        }
    }

    /** No answer came in time: stop waiting and keep what is known. */
    static void onNetworkTimeout(CallForwardingActivity activity) {
        activity.waiting = false;
        activity.updateViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add and edit both return here with the number the switch accepted.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            forwardNumber = data.getStringExtra("call_forwarding_number");
            if (forwardNumber == null) {
                forwardNumber = "";
            }
            updateViews();
        }
    }
}
