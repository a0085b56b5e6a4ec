/*
 * Activity shown as a dimmed, untitled dialog that displays the message extra of its intent and
 * finishes when that extra is missing. A new intent to the running instance replaces the shown
 * text the same way. A "popup" broadcast is handed to AlertDismissReceiver for the activity's
 * lifetime: onCreate registers it and onDestroy unregisters it.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

public class AlertDialogActivity extends BaseActivity {
    BroadcastReceiver closeReceiver;

    public AlertDialogActivity() {
        // Built in the constructor so the very object registered in onCreate is the one
        // unregistered in onDestroy.
        closeReceiver = new AlertDismissReceiver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dimming is set on the window attributes before super.onCreate, so it is in place before
        // any content is shown.
        getWindow().getAttributes().dimAmount = 0.75F;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the layout's own drawing shows as the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.layout_alert_dialog);

        String alertMessage = getIntent().getStringExtra("message");
        if (alertMessage != null) {
            TextView tvMessage = (TextView) findViewById(R.id.alert_message);
            tvMessage.setText(alertMessage);

            View btnOk = findViewById(R.id.btn_close);
            btnOk.setOnClickListener(new AlertOkListener(this));
        } else {
            // Even after finishing, onCreate goes on to register the receiver, so the unregister
            // call in onDestroy always has a registration to match.
            finish();
        }

        IntentFilter closeFilter = new IntentFilter("popup");
        // The app sends "popup" to itself, so the receiver is not exported (a flag Android 13+
        // requires).
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeReceiver, closeFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, closeFilter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        String alertMessage = intent.getStringExtra("message");
        if (alertMessage != null) {
            TextView tvMessage = (TextView) findViewById(R.id.alert_message);
            tvMessage.setText(alertMessage);

            View btnOk = findViewById(R.id.btn_close);
            // A re-shown alert wires the close button to AlertCancelListener, not the
            // AlertOkListener set in onCreate.
            btnOk.setOnClickListener(new AlertCancelListener(this));

        } else {
            finish();
        }
    }
}
