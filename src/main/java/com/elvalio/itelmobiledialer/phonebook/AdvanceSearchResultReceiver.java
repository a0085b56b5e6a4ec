/*
 * Broadcast receiver that applies advanced-search results to AdvanceSearchActivity. It may first
 * close the progress dialog, and then it handles only FINAL_ADVANCE_SEARCH_LABEL_ACTION. A missing
 * LABEL_ID shows a failure alert. A label containing OfficerByDesignation fills or empties the
 * contact list from the groups of the parcelled AdvanceSearchUtil. Any other label goes to
 * addLabelSpinner together with that data.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.phonebook.advanceSearch.AdvanceSearchUtil;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.Collections;

final class AdvanceSearchResultReceiver extends BroadcastReceiver {
    final AdvanceSearchActivity activity;

    AdvanceSearchResultReceiver(AdvanceSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The flag defaults to true, so the dialog closes unless the sender passes false.
        if (intent.getBooleanExtra("DIALOG_DISMISS_FLAG", true)) {
            this.activity.dismissProgress();
        }
        String action = intent.getAction();
        // Non-null labels dereference searchUtil below, so those broadcasts must carry this extra.
        AdvanceSearchUtil searchUtil = intent.getParcelableExtra("KEY_ADVANCE_SEARCH_UTIL");
        if ("FINAL_ADVANCE_SEARCH_LABEL_ACTION".equals(action)) {
            String lable = intent.getStringExtra("LABEL_ID");
            Log.v("advance_result", "onReceive: " + lable);
            if (lable == null) {
                Log.v("advance_result", "block-1");
                new androidx.appcompat.app.AlertDialog.Builder(this.activity).setIcon(R.drawable.icon).setTitle(R.string.advance_search).setMessage(R.string.advanced_search_failed).setPositiveButton(R.string.ok, new AdvanceSearchDismissListener(this)).show();
            } else if (lable.contains("OfficerByDesignation")) {
                // A missing group or a null contact list clears the adapter and shows the
                // no-result text with the list hidden.
                if (!searchUtil.groups.containsKey(lable) || searchUtil.groups.get(lable).contacts == null) {
                    this.activity.contactList.setVisibility(View.GONE);
                    this.activity.contactAdapter.setItems((ArrayList<ContactEntry>) null);
                    this.activity.resultCountView.setVisibility(View.VISIBLE);
                    this.activity.resultCountView.setText(R.string.no_result_found);
                } else if (searchUtil.groups.get(lable).contacts.size() == 0) {
                    Log.v("advance_result", "block-3");
                    this.activity.contactList.setVisibility(View.GONE);
                    this.activity.contactAdapter.setItems(searchUtil.groups.get(lable).contacts);
                    this.activity.resultCountView.setVisibility(View.VISIBLE);
                    this.activity.resultCountView.setText(R.string.no_result_found);
                } else {
                    Log.v("advance_result", "block-4");
                    this.activity.contactList.setVisibility(View.VISIBLE);
                    // Sorting happens in place with the activity's comparator, so the group's
                    // stored list is reordered too.
                    Collections.sort(searchUtil.groups.get(lable).contacts, this.activity.contactComparator);
                    this.activity.contactAdapter.setItems(searchUtil.groups.get(lable).contacts);
                }
            } else {
                Log.v("advance_result", "block-5");
                AdvanceSearchActivity.addLabelSpinner(this.activity, searchUtil, lable);
            }
        }
    }
}
