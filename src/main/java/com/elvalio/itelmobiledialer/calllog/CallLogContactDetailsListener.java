/*
 * Handles a tap on a call-log row by opening the contact details screen for that call's number. It
 * resolves a display name from the shared in-memory name cache, asks the database helper whether
 * the number belongs to a subscriber, and looks up a device contact id. These are packed with the
 * raw number into the intent for ShowDetailsActivity.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

final class CallLogContactDetailsListener implements View.OnClickListener {
    final CallLogFragment.CallLogAdapter.CallLogViewHolder holder;

    CallLogContactDetailsListener(CallLogFragment.CallLogAdapter.CallLogViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        String contactName = "";
        // The processed number is preferred for the name lookup; an empty or null one falls back
        // to the raw number.
        String neededProcessedNumber = holder.entry.processedNumber;
        if (TextUtils.isEmpty(neededProcessedNumber)) {
            neededProcessedNumber = holder.entry.number;
        }
        String key = DialerUtils.normalizeDialedNumber(neededProcessedNumber);
        // The cache is matched on the normalized form, so its keys must be normalized the same way
        // to be found.
        if (AppDataCache.nameByNumber.containsKey(key)) {
            contactName = AppDataCache.nameByNumber.get(key);
        }
        String number = holder.entry.number;
        // With no raw number nothing opens, since every extra below is derived from it.
        if (number != null) {
            Intent intent = new Intent(holder.adapter.fragment.getActivity(), ShowDetailsActivity.class);
            DataHelper dataHelper = DataHelper.getInstance(holder.adapter.fragment.getActivity());
            intent.putExtra("isSubscriber", dataHelper.hasSubscriberEndingWith(number));
            // A missing cache entry and a null cached value both show the localized unknown label.
            if (contactName == null || contactName.length() == 0) {
                intent.putExtra("name", holder.adapter.fragment.getString(R.string.unknown));

            } else {
                intent.putExtra("name", contactName);
            }

            long _id = ContactHelper.getContactIdByNumber(holder.adapter.fragment.getActivity(), number);
            intent.putExtra("_id", _id);
            intent.putExtra("number", number);
            holder.adapter.fragment.startActivity(intent);
        }
    }
}
