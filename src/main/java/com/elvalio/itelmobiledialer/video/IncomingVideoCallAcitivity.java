package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elvalio.pbxdialer.R;

/**
 * Ringing screen of an incoming video call (extras "number" and "codec_type"): Answer accepts the
 * call and opens VideoCallFrameActivity, Decline or the back key rejects it. It closes when the
 * dialer reports the call finished.
 */
public class IncomingVideoCallAcitivity extends VideoRingingActivity {
    /** Bluetooth audio route: 0 none, 1 A2DP, 2 SCO started here. */
    int bluetoothA2dpActive;
    private String codecType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRinging(R.layout.video_incoming, new CallFinishReceiver(), new IncomingCallBluetoothReceiver(this));
        codecType = getIntent().getStringExtra("codec_type");
        if (codecType == null) {
            codecType = "264";
        }
        findViewById(R.id.video_call_accept).setOnClickListener(this);
        findViewById(R.id.video_call_decline).setOnClickListener(this);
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
