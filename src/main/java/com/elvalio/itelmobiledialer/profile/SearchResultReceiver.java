/*
 * Handles the two broadcasts that fill the search screen. Every broadcast first dismisses the
 * progress dialog, then reads the AdvanceSearchUtil parcel and the LABEL_ID extra.
 * FINAL_ADVANCE_SEARCH_LABEL_ACTION appends a spinner for a label not yet shown, while
 * LOAD_UPDATE_PROFILE_VALUE refills an existing spinner and preselects a given value. Both build
 * the spinner items as the title, then the sorted names, then the others entry, the layout
 * SpinnerSelectionListener depends on.
 */
package com.elvalio.itelmobiledialer.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvalio.itelmobiledialer.phonebook.advanceSearch.AdvanceSearchUtil;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.Collections;

final class SearchResultReceiver extends BroadcastReceiver
    {
        final AdvanceSearchActivityProfile activity;

        SearchResultReceiver(AdvanceSearchActivityProfile activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            Log.v("advance_search", "onReceive");
            String action = intent.getAction();
            activity.dismissProgress();

            AdvanceSearchUtil util = (AdvanceSearchUtil) intent.getParcelableExtra("KEY_ADVANCE_SEARCH_UTIL");
            String labelId = intent.getStringExtra("LABEL_ID");
            Log.v("receiver", "action: ".concat(String.valueOf(action)));

            if ("FINAL_ADVANCE_SEARCH_LABEL_ACTION".equals(action))
            {
                // Without a label id there is no group to show, so only the failure alert appears
                // and no spinner or list changes.
                if (labelId == null)
                {
                    new androidx.appcompat.app.AlertDialog.Builder(activity).setIcon(R.drawable.icon).setTitle(R.string.update_profile)
                            .setMessage(R.string.info_fetching_failed)
                            .setPositiveButton(R.string.ok, new DismissDialogListener(activity)).show();
                    return;
                }

                // add a spinner for a label that is not shown yet
                if (!activity.labelOrder.contains(labelId))
                {
                    activity.labelOrder.add(labelId);
                    // Index 0 holds the group title and the last index holds the others string:
                    // title Dept with names [Sales, Admin] gives [Dept, Admin, Sales, Others]. The
                    // listener ignores position 0 and treats position 3 as others.
                    ArrayList<String> items = new ArrayList<>();
                    items.add(util.groups.get(labelId).title);
                    // The sort reorders the names list inside util in place.
                    Collections.sort(util.groups.get(labelId).names, activity.labelComparator);
                    items.addAll(util.groups.get(labelId).names);
                    items.add(activity.getString(R.string.others));

                    Spinner newSpinner = new Spinner(activity);
                    newSpinner.setBackgroundResource(R.drawable.spinner_background);

                    // Full width and spinnerHeight pixels tall, with spinnerMargin below to space
                    // it from the next spinner.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, activity.spinnerHeight
                    );
                    params.setMargins(0, 0, 0, activity.spinnerMargin);
                    newSpinner.setLayoutParams(params);
                    activity.spinnerContainer.addView(newSpinner);

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                            android.R.layout.simple_spinner_item, items);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    newSpinner.setAdapter(adapter);
                    newSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(activity, labelId, util, newSpinner));

                    // This put follows labelOrder.add, so the map and the list gain the label in
                    // the same order.
                    activity.spinnersByLabel.put(labelId, newSpinner);
                }
            } else if ("LOAD_UPDATE_PROFILE_VALUE".equals(action))
            {
                // Requires that an earlier FINAL_ADVANCE_SEARCH_LABEL_ACTION already created a
                // spinner for this label id. The items are rebuilt the same way, so each position
                // keeps its meaning.
                ArrayList<String> items = new ArrayList<>();
                items.add(util.groups.get(labelId).title);
                Collections.sort(util.groups.get(labelId).names, activity.labelComparator);
                items.addAll(util.groups.get(labelId).names);
                items.add(activity.getString(R.string.others));

                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                        android.R.layout.simple_spinner_item, items);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                activity.spinnersByLabel.get(labelId).setAdapter(adapter);

                // The KEY_VALUE extra is matched with equals against every displayed item,
                // including the title and others entries.
                int selectedIndex = items.indexOf(intent.getStringExtra("KEY_VALUE"));
                activity.spinnersByLabel.get(labelId).setSelection(selectedIndex);
            }
        }
    }
