/*
 * Click handler for an additional phone number on the details screen. It places a cellular call to
 * that number with ACTION_CALL once the CALL_PHONE permission check passes.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class PhoneNumberCallListener implements View.OnClickListener {
    final ShowDetailsActivity.PhoneNumberEntry item;
    final ShowDetailsActivity.AdditionalNumbersAdapter.NumberViewHolder holder;

    PhoneNumberCallListener(ShowDetailsActivity.AdditionalNumbersAdapter.NumberViewHolder numberViewHolder, ShowDetailsActivity.PhoneNumberEntry item) {
        this.holder = numberViewHolder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // checkSelfPermission returns 0 only when the permission is granted. Otherwise a long
        // toast is shown, no call starts, and the permission is not requested.
        if (androidx.core.app.ActivityCompat.checkSelfPermission(this.holder.adapter.activity, "android.permission.CALL_PHONE") != 0) {
            Toast.makeText(this.holder.adapter.activity, R.string.do_not_have_permission_cellular_call, Toast.LENGTH_LONG).show();
            return;
        }
        // The number follows tel: unchanged, without the + prefix that ShowDetailsDialListener
        // adds.
        this.holder.adapter.activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + this.item.number)));
    }
}
