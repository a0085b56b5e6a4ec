/*
 * Finishes the contact picker with the chosen entries. On Done it copies the keys of the adapter's
 * selectedNumbers map into an ArrayList. It puts the list in the result intent under "followers"
 * when isFollower is set and under "name" otherwise, returns RESULT_OK and closes the picker. With
 * nothing selected the picker stays open and shows a toast instead.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.Set;

final class ContactDoneClickListener implements View.OnClickListener {
    final ContactPickerActivity activity;
    ContactDoneClickListener(ContactPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.contactAdapter.selectedNumbers.size() > 0) {
            if(activity.isFollower) {
                Intent intent = new Intent(activity, TaskCreateActivity.class);
                Set<String> set = activity.contactAdapter.selectedNumbers.keySet();
                // The keys are copied into a new list before selectedNumbers is cleared below, so
                // clearing the map does not empty the list already placed in the intent.
                final ArrayList<String> list = new ArrayList<String>(set);
                intent.putStringArrayListExtra("followers", list);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.contactAdapter.selectedNumbers.clear();
                activity.finish();}
            else {
                Intent in = new Intent(activity, TaskCreateActivity.class);
                Set<String> set = activity.contactAdapter.selectedNumbers.keySet();
                final ArrayList<String> list = new ArrayList<String>(set);
                in.putStringArrayListExtra("name", list);
                activity.setResult(Activity.RESULT_OK, in);
                activity.contactAdapter.selectedNumbers.clear();
                activity.finish();
            }
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.please_select_at_least_one_contact, Toast.LENGTH_LONG).show();
        }
    }
}
