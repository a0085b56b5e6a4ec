package com.elvalio.itelmobiledialer.video;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.pbxdialer.R;

/**
 * Ringing screen of an incoming video call (extras "number" and "codec_type"): Answer accepts the
 * call and opens VideoCallFrameActivity, Decline or the back key rejects it. It closes when the
 * dialer reports the call finished.
 */
public class IncomingVideoCallAcitivity extends BaseActivity implements View.OnClickListener {
    AudioManager audioManager;
    /** Bluetooth audio route: 0 none, 1 A2DP, 2 SCO started here. */
    int bluetoothA2dpActive;
    private String number;
    private String codecType;
    private final BroadcastReceiver callReceiver = new CallFinishReceiver();
    private final BroadcastReceiver bluetoothReceiver = new IncomingCallBluetoothReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_incoming);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        number = getIntent().getStringExtra("number");
        codecType = getIntent().getStringExtra("codec_type");
        if (codecType == null) {
            codecType = "264";
        }
        String name = ContactHelper.getContactName(this, number);
        ((TextView) findViewById(R.id.video_caller_name)).setText(name == null ? number : name);
        findViewById(R.id.video_call_accept).setOnClickListener(this);
        findViewById(R.id.video_call_decline).setOnClickListener(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver,
                new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed();
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.video_call_accept) {
            Intent intent = new Intent(this, VideoCallFrameActivity.class);
            intent.putExtra("number", number);
            intent.putExtra("codec_type", codecType);
            startActivity(intent);
            sendDialerAction("acceptcall", number);
        } else {
            sendDialerAction("rejectcall", number);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(findViewById(R.id.video_call_decline));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sendDialerAction(String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** Closes the screen when the dialer reports the call finished or the prompt dismissed. */
    private final class CallFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("call_finish") || intent.hasExtra("stop_dialogue")) {
                finish();
            }
        }
    }
}
