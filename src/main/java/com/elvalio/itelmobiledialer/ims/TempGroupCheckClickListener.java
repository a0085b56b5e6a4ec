package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtil;

/**
 * Click on a row's checkbox in the temp-group contact list.
 */
final class TempGroupCheckClickListener implements View.OnClickListener {
    final CreateTempGroupActivity.ContactListAdapter parent;
    final String number;
    final CreateTempGroupActivity.ContactListViewHolder holder;
    final Context context;

    TempGroupCheckClickListener(CreateTempGroupActivity.ContactListAdapter adapter, String number, CreateTempGroupActivity.ContactListViewHolder holder,
                                Context context) {
        parent = adapter;
        this.number = number;
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onClick(final View view) {
        // The checkbox has already toggled when this runs; selectedNumbers changes only when it
        // disagrees with the box, which keeps duplicates out.
        if (parent.selectedNumbers.contains(number) && !holder.checkBox.isChecked()) {
            parent.selectedNumbers.remove(number);
            parent.activity.contactAdapter.refreshSelection();
        } else if (!parent.selectedNumbers.contains(number) && holder.checkBox.isChecked()) {
            parent.selectedNumbers.add(number);
            parent.activity.contactAdapter.refreshSelection();
        }

        for (int i = 0; i < parent.selectedNumbers.size(); i++) {

            if (ContactUtil.findContact(context, parent.selectedNumbers.get(i).toString()) == null) {
                parent.selectedNumbers.get(i);
            }
        }

        // The group action view shows only while at least one number is selected.
        if (parent.selectedNumbers.size() > 0) {
            parent.activity.groupActionView.setVisibility(View.VISIBLE);
        } else {
            parent.activity.groupActionView.setVisibility(View.GONE);
        }
    }
}
