/*
 * Toggles a contact's membership in the adapter's selectedNumbers list when its row is tapped, and
 * sets the row's checkbox to match. It also refreshes the selected-contacts adapter and shows the
 * selected strip only while the list has entries. Unlike TempGroupCheckClickListener, the list
 * decides and the checkbox follows.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactHelper;

final class TempGroupRowClickListener implements View.OnClickListener {
    final CreateTempGroupActivity.ContactAdapter parent;
    final String number;
    final CreateTempGroupActivity.ContactRowHolder holder;
    final Context context;

    TempGroupRowClickListener(CreateTempGroupActivity.ContactAdapter adapter, String number, CreateTempGroupActivity.ContactRowHolder holder, Context context) {
        parent = adapter;
        this.number = number;
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onClick(final View view) {
        // Each tap flips membership: a listed number is removed and unchecked, and any other
        // number is added and checked.
        if (parent.selectedNumbers.contains(number)) {
            parent.selectedNumbers.remove(number);
            holder.checkBox.setChecked(false);
            parent.activity.selectedAdapter.notifyDataSetChanged();
        } else if (!parent.selectedNumbers.contains(number)) {
            parent.selectedNumbers.add(number);
            holder.checkBox.setChecked(true);
            parent.activity.selectedAdapter.notifyDataSetChanged();
        }

        for (int i = 0; i < parent.selectedNumbers.size(); i++) {

            if (ContactHelper.getContactName(context, parent.selectedNumbers.get(i).toString()) == null) {
                parent.selectedNumbers.get(i);
            }
        }

        // Visibility is recomputed after the change, e.g. removing the last number hides the strip
        // with GONE.
        if (parent.selectedNumbers.size() > 0) {
            parent.activity.selectedLayout.setVisibility(View.VISIBLE);
        } else {
            parent.activity.selectedLayout.setVisibility(View.GONE);
        }
    }
}
