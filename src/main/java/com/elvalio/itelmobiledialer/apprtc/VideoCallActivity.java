package com.elvalio.itelmobiledialer.apprtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.pbxdialer.R;

/**
 * The AppRTC video call screen DialerService opens when the operator enables AppRTC video. It keeps
 * the peer's SDP that signalling hands over and the local connection info that goes out with the
 * call, shows the number, and ends the call through the dialer command broadcast. The video media
 * itself is not part of this screen yet.
 */
public class VideoCallActivity extends Activity implements View.OnClickListener {

    private static volatile String remoteSdp = "";
    private static volatile String connectionInfo = "";

    public static void setRemoteSdp(String sdp) {
        remoteSdp = sdp == null ? "" : sdp;
    }

    public static String getRemoteSdp() {
        return remoteSdp;
    }

    /** The local connection info sent with the caller's info; empty while none is gathered. */
    public static String getConnectionInfo() {
        return connectionInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String identity = intent.getStringExtra("identity");
        if (identity != null && identity.length() > 0) {
            setRemoteSdp(identity);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView number = new TextView(this);
        number.setText(intent.getStringExtra("number"));
        number.setTextSize(24);
        root.addView(number);
        Button end = new Button(this);
        end.setText(R.string.end);
        end.setOnClickListener(this);
        root.addView(end);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("from_call", "reject");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
