/*
 * Click handler that places a cellular call to the shown contact's number after checking the
 * CALL_PHONE permission.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class ShowDetailsDialListener implements View.OnClickListener {
    final ShowDetailsActivity activity;

    ShowDetailsDialListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Without the permission, a long toast is shown and nothing is dialled.
        if (androidx.core.app.ActivityCompat.checkSelfPermission(this.activity, "android.permission.CALL_PHONE") != 0) {
            Toast.makeText(this.activity, R.string.do_not_have_permission_cellular_call, Toast.LENGTH_LONG).show();
            return;
        }
        // A + is always put in front of the number in the tel: URI.
        this.activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+" + this.activity.number)));
    }
}
