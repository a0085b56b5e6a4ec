/*
 * Click handler for an additional phone number on the details screen. It opens a messaging app on
 * that number once the SEND_SMS permission check passes.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class PhoneNumberSmsListener implements View.OnClickListener {
    final ShowDetailsActivity.PhoneNumberEntry item;
    final ShowDetailsActivity.AdditionalNumbersAdapter.NumberViewHolder holder;

    PhoneNumberSmsListener(ShowDetailsActivity.AdditionalNumbersAdapter.NumberViewHolder numberViewHolder, ShowDetailsActivity.PhoneNumberEntry item) {
        this.holder = numberViewHolder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // A missing SEND_SMS permission shows the same toast string as the call path and returns
        // without requesting the permission.
        if (androidx.core.app.ActivityCompat.checkSelfPermission(this.holder.adapter.activity, "android.permission.SEND_SMS") != 0) {
            Toast.makeText(this.holder.adapter.activity, R.string.do_not_have_permission_cellular_call, Toast.LENGTH_LONG).show();
            return;
        }
        // ACTION_VIEW with an sms: URI opens a composer for the number rather than sending
        // anything directly.
        this.holder.adapter.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + this.item.number)));
    }
}
