/*
 * Selection handler for one spinner level of the advanced search, identified by key. Picking an
 * item past position 0 hides the results and discards every later level from the activity's
 * spinner, group, pin and label-id state. It also drops the designation groups. It then stores the
 * item's label for this key and broadcasts the pins as a KEY_REQUEST_BY_LABEL_ACTION request.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.phonebook.advanceSearch.AdvanceSearchUtil;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class AdvanceSearchSpinnerListener implements AdapterView.OnItemSelectedListener {
    final AdvanceSearchActivity activity;
    final String key;
    final AdvanceSearchUtil searchUtil;

    AdvanceSearchSpinnerListener(AdvanceSearchActivity activity, String key, AdvanceSearchUtil searchUtil) {
        this.activity = activity;
        this.key = key;
        this.searchUtil = searchUtil;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 counts as no choice and only clears the adapter's items.
        if (position > 0) {
            this.activity.contactList.setVisibility(View.GONE);
            this.activity.resultCountView.setVisibility(View.GONE);
            // Hide every spinner that comes after the one that changed
            Iterator<Map.Entry<String, Spinner>> iterator = this.activity.spinnersByLabel.entrySet().iterator();
            // pass becomes true on the entry matching key, so only the entries after it are
            // hidden.
            boolean pass = false;
            while (iterator.hasNext()) {
                Map.Entry<String, Spinner> next = iterator.next();
                if (pass) {
                    next.getValue().setVisibility(View.GONE);
                }
                if (!pass) {
                    pass = next.getKey().equals(this.key);
                }
            }
            // key must be in labelIds, because a -1 from indexOf would reach get(-1) and throw.
            // Example: labelIds [A,B,C] with key B gives keyIndex 1 and size 3. The loop removes
            // spinner and group C and pins B and C, and the subList clear below leaves [A,B].
            int keyIndex = this.activity.labelIds.indexOf(this.key);
            int size = this.activity.labelIds.size();
            int labelIndex = keyIndex;
            while (labelIndex < size) {
                if (labelIndex < size - 1) {
                    this.activity.spinnersByLabel.remove(this.activity.labelIds.get(labelIndex + 1));
                    this.searchUtil.groups.remove(this.activity.labelIds.get(labelIndex + 1));
                }
                this.activity.pinsByLabel.remove(this.activity.labelIds.get(labelIndex));
                labelIndex++;
            }
            // Designation keys are collected first and removed afterwards through the key set,
            // which deletes those groups without changing the map while iterating it.
            Set<String> allGroups = this.searchUtil.groups.keySet();
            Set<String> designationGroups = new HashSet<>();
            for (String group : allGroups) {
                if (group.contains("OfficerByDesignation")) {
                    designationGroups.add(group);
                }
            }
            this.searchUtil.groups.keySet().removeAll(designationGroups);
            this.activity.labelIds.subList(keyIndex + 1, size).clear();
            AdvanceSearchActivity.dumpData(this.activity, this.searchUtil);
            this.activity.showProgress(this.activity.getString(R.string.contact_loading_please_wait));
            // The selected item's text is mapped to its label id through the group's lookup.
            String itemSelected = ((TextView) view).getText().toString();
            // If the text is absent from lookup, null is stored as this key's pin.
            String itemLabel = this.searchUtil.groups.get(this.key).lookup.get(itemSelected);
            this.activity.pinsByLabel.put(this.key, itemLabel);
            Intent request = new Intent("KEY_REQUEST_BY_LABEL_ACTION");
            request.putExtra("IS_UPDATE", false);
            // The full pinsByLabel map, now ending with this choice, is sent as KEY_DATA_HASHMAP
            // with IS_UPDATE false.
            request.putExtra("KEY_DATA_HASHMAP", this.activity.pinsByLabel);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.activity).sendBroadcast(request);
            return;
        }
        this.activity.contactAdapter.setItems(new ArrayList<ContactEntry>());
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
