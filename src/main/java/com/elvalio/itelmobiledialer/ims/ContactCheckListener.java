/*
 * Keeps a member adapter's checked ids and the activity's saved number in step with taps on a
 * contact's checkbox. In multiple mode each checkbox toggles its own entry. In single mode
 * lastSelectedId tracks the one selected contact, so a tap selects, deselects or moves the
 * selection, and then the whole list is redrawn.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CheckBox;

final class ContactCheckListener implements View.OnClickListener {
    final SingleChatContactPickerActivity.MemberAdapter.MemberViewHolder parent;
    final long contactId;
    final String number;

    ContactCheckListener(SingleChatContactPickerActivity.MemberAdapter.MemberViewHolder holder, long contactId, String number) {
        parent = holder;
        this.contactId = contactId;
        this.number = number;
    }

    @Override
    public final void onClick(final View view) {
        // In multiple mode the box's new checked state decides; savedText keeps only the latest
        // checked number, and any uncheck clears it to null.
        if (parent.adapter.multiple) {
            CheckBox checkBox = (CheckBox) view;

            if (checkBox.isChecked()) {
                parent.adapter.checkedIds.put(contactId, true);
                parent.adapter.activity.savedText = number;
            } else {
                parent.adapter.checkedIds.remove(contactId);
                parent.adapter.activity.savedText = null;
            }
        } else {
            // -1 means no contact is selected yet
            if (parent.adapter.lastSelectedId == -1L) {
                parent.adapter.lastSelectedId = contactId;
                parent.adapter.checkedIds.put(contactId, true);
                parent.adapter.activity.savedText = number;
            }
            else if (parent.adapter.lastSelectedId == contactId) {
                // Tapping the contact that is already selected clears the selection and resets
                // lastSelectedId to -1.
                parent.adapter.lastSelectedId = -1L;
                parent.adapter.checkedIds.remove(contactId);
                parent.adapter.activity.savedText = null;
            }
            else {
                // Moving the selection, e.g. from id 5 to id 7, drops 5 from checkedIds before
                // adding 7, so at most one id stays checked.
                parent.adapter.checkedIds.remove(parent.adapter.lastSelectedId);
                parent.adapter.lastSelectedId = contactId;
                parent.adapter.checkedIds.put(contactId, true);
                parent.adapter.activity.savedText = number;
            }

            // Redraws every row so the previously checked box shows as unchecked.
            parent.adapter.notifyDataSetChanged();
        }
    }
}
