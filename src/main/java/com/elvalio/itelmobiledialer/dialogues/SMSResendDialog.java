package com.elvalio.itelmobiledialer.dialogues;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DialogHelper;
import com.elvalio.pbxdialer.R;

/**
 * Dialog-styled activity asking whether the SMS with the "callerid" extra is sent again. Resend
 * hands it to the dialer as an SMS retry under the same caller ID; Cancel closes it.
 */
public class SMSResendDialog extends BaseActivity {
    String callerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sms_resend_dialog);
        callerId = getIntent().getStringExtra("callerid");
        findViewById(R.id.resend_button).setOnClickListener(new ResendClickListener(this));
        findViewById(R.id.cancel_button).setOnClickListener(new ResendCancelListener(this));
    }

    static void showInsertAlert(SMSResendDialog dialog, String message) {
        new DialogHelper(dialog).showAlert(message);
    }

    static void sendSMS(SMSResendDialog dialog, String number, String text) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("sendsmsretry", "");
        intent.putExtra("to1", new String[]{number});
        intent.putExtra("compose", text);
        intent.putExtra("callerid", dialog.callerId);
        LocalBroadcastManager.getInstance(dialog).sendBroadcast(intent);
    }
}
