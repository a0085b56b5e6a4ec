package com.elvalio.itelmobiledialer.video;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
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
 * Ringing screen of a video call, incoming or outgoing: shown over the lock screen with the other
 * side's name (extra "number"), it hands the dialer's broadcasts and the Bluetooth headset events
 * to the receivers of the screen until it closes.
 */
abstract class VideoRingingActivity extends BaseActivity implements View.OnClickListener {
    AudioManager audioManager;
    String number;
    private BroadcastReceiver callReceiver;
    private BroadcastReceiver bluetoothReceiver;

    /** Shows layout and registers callReceiver for the dialer's broadcasts, bluetoothReceiver for Bluetooth. */
    final void showRinging(int layout, BroadcastReceiver callReceiver, BroadcastReceiver bluetoothReceiver) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        number = getIntent().getStringExtra("number");
        String name = ContactHelper.getContactName(this, number);
        ((TextView) findViewById(R.id.video_caller_name)).setText(name == null ? number : name);

        this.callReceiver = callReceiver;
        this.bluetoothReceiver = bluetoothReceiver;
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

    final void sendDialerAction(String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
