/*
 * Syncs a contact's checkbox with the adapter's selectedNumbers list after a tap. It refreshes the
 * selected-contacts adapter when the list changes and shows the selected strip only while the list
 * is non-empty.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactHelper;

final class TempGroupCheckClickListener implements View.OnClickListener {
    final CreateTempGroupActivity.ContactAdapter parent;
    final String number;
    final CreateTempGroupActivity.ContactRowHolder holder;
    final Context context;

    TempGroupCheckClickListener(CreateTempGroupActivity.ContactAdapter adapter, String number, CreateTempGroupActivity.ContactRowHolder holder,
                                Context context) {
        parent = adapter;
        this.number = number;
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onClick(final View view) {
        // Only a mismatch between list and box changes anything: a listed number with an unchecked
        // box is removed, and an unlisted number with a checked box is added; when the two already
        // match, the list stays as it is, so no duplicate is added.
        if (parent.selectedNumbers.contains(number) && !holder.checkBox.isChecked()) {
            parent.selectedNumbers.remove(number);
            parent.activity.selectedAdapter.notifyDataSetChanged();
        } else if (!parent.selectedNumbers.contains(number) && holder.checkBox.isChecked()) {
            parent.selectedNumbers.add(number);
            parent.activity.selectedAdapter.notifyDataSetChanged();
        }

        for (int i = 0; i < parent.selectedNumbers.size(); i++) {

            if (ContactHelper.getContactName(context, parent.selectedNumbers.get(i).toString()) == null) {
                parent.selectedNumbers.get(i);
            }
        }

        // Visibility is recomputed after the change, so removing the last number hides the strip
        // with GONE.
        if (parent.selectedNumbers.size() > 0) {
            parent.activity.selectedLayout.setVisibility(View.VISIBLE);
        } else {
            parent.activity.selectedLayout.setVisibility(View.GONE);
        }
    }
}
