/*
 * Places a cellular call to the activity's number, or shows a long toast when the call permission
 * is missing.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class DialCallClickListener implements View.OnClickListener {
    final CallHistoryDetailsActivity activity;

    DialCallClickListener(CallHistoryDetailsActivity callHistoryDetailsActivity) {
        this.activity = callHistoryDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        // Zero is PackageManager.PERMISSION_GRANTED, so any other result stops here without
        // calling.
        if (androidx.core.app.ActivityCompat.checkSelfPermission(this.activity, "android.permission.CALL_PHONE") != 0) {
            Toast.makeText(this.activity, R.string.do_not_have_permission_cellular_call, Toast.LENGTH_LONG).show();
            return;
        }
        // A plus sign is always prefixed. A stored number of 123 becomes tel:+123.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "+" + this.activity.number));
        this.activity.startActivity(intent);
    }
}
