/*
 * Reacts to a choice in one label's spinner by discarding every level after it, then either asks
 * for a typed value or requests the next level. It edits the activity's labelOrder,
 * spinnersByLabel and selectedLabelValues together, and it uses the shared AdvanceSearchUtil
 * groups to turn a displayed name into the value sent. A regular choice shows the progress dialog
 * and broadcasts KEY_REQUEST_BY_LABEL_ACTION; the dialog stays until SearchResultReceiver's next
 * broadcast dismisses it.
 */
package com.elvalio.itelmobiledialer.profile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.phonebook.advanceSearch.AdvanceSearchUtil;
import com.elvalio.pbxdialer.R;

import java.util.Map;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
    {
        final AdvanceSearchActivityProfile activity;
        final String labelKey;
        final AdvanceSearchUtil util;
        final Spinner spinner;

        SpinnerSelectionListener(AdvanceSearchActivityProfile activity, String labelKey, AdvanceSearchUtil util, Spinner spinner)
        {
            this.activity = activity;
            this.labelKey = labelKey;
            this.util = util;
            this.spinner = spinner;
        }

        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Position 0 is the group title, so selecting it, including a spinner's initial
            // selection, changes nothing.
            if (position == 0)
            {
                return;
            }

            // hide every spinner that follows the changed one
            boolean flag = false;
            for (Map.Entry<String, Spinner> entry : activity.spinnersByLabel.entrySet())
            {
                if (flag)
                {
                    entry.getValue().setVisibility(View.GONE);
                }
                if (!flag)
                {
                    flag = entry.getKey().equals(labelKey);
                }
            }

            // With labelOrder [A, B, C] and labelKey B, the index is 1 and total is 3. At i = 1
            // the loop drops spinner C, group C and B's selection; at i = 2 it drops C's
            // selection. The sublist clear then leaves [A, B].
            int labelIndex = activity.labelOrder.indexOf(labelKey);
            int total = activity.labelOrder.size();

            // forget the following labels and the selections from this one on
            for (int i = labelIndex; i < total; i++)
            {
                if (i < total - 1)
                {
                    activity.spinnersByLabel.remove(activity.labelOrder.get(i + 1));
                    util.groups.remove(activity.labelOrder.get(i + 1));
                }
                activity.selectedLabelValues.remove(activity.labelOrder.get(i));
            }

            // The chosen label stays in labelOrder, so the next level's spinner is appended after
            // it.
            activity.labelOrder.subList(labelIndex + 1, total).clear();

            // the last entry is "others": ask for a custom value
            if (position == spinner.getCount() - 1)
            {
                Log.v("sendLabelRequest", "sending update profile");
                // Records -1 for this label to mark that others was chosen.
                activity.selectedLabelValues.put(labelKey, "-1");

                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background lets the layout's own shape show without the
                // default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialogue_add_profile_information);
                dialog.setCancelable(true);

                Button profileSave = dialog.findViewById(R.id.save);
                Button profileCancel = dialog.findViewById(R.id.cancel);
                final EditText profileData = dialog.findViewById(R.id.profile_data);
                profileSave.setOnClickListener(new ProfileUpdateClickListener(activity, dialog, profileData));
                profileCancel.setOnClickListener(new DismissClickListener(activity, dialog));
                dialog.show();
            } else
            {
                activity.showProgress(activity.getString(R.string.contact_loading_please_wait));
                String value = String.valueOf(parent.getItemAtPosition(position));
                // The spinner shows names, and lookup maps the chosen name to the value that is
                // stored and sent.
                String actualValue = util.groups.get(labelKey).lookup.get(value);
                activity.selectedLabelValues.put(labelKey, actualValue);
                Log.v("sendLabelRequest", "KEY_REQUEST_BY_LABEL_ACTION Sending From advanceSearchActivityProfile");

                Intent intent = new Intent("KEY_REQUEST_BY_LABEL_ACTION");
                intent.putExtra("IS_UPDATE", true);
                // The whole map is sent, so the request carries each selection up to and including
                // this label.
                intent.putExtra("KEY_DATA_HASHMAP", activity.selectedLabelValues);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent)
        {
        }
    }
