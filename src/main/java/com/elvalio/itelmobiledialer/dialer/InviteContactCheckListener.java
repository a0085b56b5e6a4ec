/*
 * Keeps the fragment's selectedIds in step with the contact check boxes, reading each contact id
 * from the tag on the row that holds the box.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;

final class InviteContactCheckListener implements CompoundButton.OnCheckedChangeListener {

    final InviteFriendsActivity.ContactListFragment adapterFragment;

    InviteContactCheckListener(InviteFriendsActivity.ContactListFragment f) {
        adapterFragment = f;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // the row view holding the tag is two levels above the check box
        ViewParent parent = buttonView.getParent();
        parent = parent.getParent();
        final View view = (View) parent;

        // The row's tag must be a ContactViewTag; any other tag makes the cast throw
        // ClassCastException.
        final InviteFriendsActivity.ContactViewTag tag = (InviteFriendsActivity.ContactViewTag) view.getTag();

        // Each branch acts only on a real change: an id is removed only when present and
        // unchecked, and added only when absent and checked, so repeated events add no duplicates.
        if (adapterFragment.selectedIds.contains(tag.contactId) && !isChecked) {
            adapterFragment.selectedIds.remove(tag.contactId);
        } else if (!adapterFragment.selectedIds.contains(tag.contactId) && isChecked) {
            adapterFragment.selectedIds.add(tag.contactId);
        }
    }

}
