/*
 * Broadcast receiver that keeps the details screen current. A KEY_GOT_CONTACT_BY_PIN contact for
 * the shown number refreshes the name, office and designation texts, and a status_changed extra
 * triggers updateStatus.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.elvalio.pbxdialer.R;

final class ShowDetailsUpdateReceiver extends BroadcastReceiver {
    final ShowDetailsActivity activity;

    ShowDetailsUpdateReceiver(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("KEY_GOT_CONTACT_BY_PIN")) {
                ContactEntry entry = extras.getParcelable("KEY_GOT_CONTACT_BY_PIN");
                // Updates for other numbers, and entries with a null or empty number, are dropped,
                // so another contact's data never overwrites this screen.
                if (entry != null && !TextUtils.isEmpty(entry.number) && entry.number.equals(this.activity.number)) {
                    TextView office = (TextView) this.activity.findViewById(R.id.officename_detail);
                    TextView designation = (TextView) this.activity.findViewById(R.id.designation_detail);
                    ((TextView) this.activity.findViewById(R.id.display_name)).setText(entry.name);
                    office.setText(entry.officeName);
                    designation.setText(entry.designation);
                }
            } else if (extras.containsKey("status_changed")) {
                this.activity.updateStatus();
            }
        }
    }
}
