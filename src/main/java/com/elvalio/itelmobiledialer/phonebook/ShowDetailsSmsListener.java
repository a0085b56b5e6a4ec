package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

/**
 * Hands the contact's number to a messaging app (sms: URI), once SEND_SMS is granted.
 */
final class ShowDetailsSmsListener implements View.OnClickListener {
    final ShowDetailsActivity activity;

    ShowDetailsSmsListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (androidx.core.app.ActivityCompat.checkSelfPermission(this.activity, "android.permission.SEND_SMS") != 0) {
            Toast.makeText(this.activity, R.string.do_not_have_permission_sms, Toast.LENGTH_LONG).show();
            return;
        }
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + this.activity.number)));
    }
}
