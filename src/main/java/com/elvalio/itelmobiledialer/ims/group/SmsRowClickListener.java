/*
 * Row click handler for a CreateGroupAdapter row. It toggles the row's group_check_box, then
 * reports the new state with the holder's current adapter position to setSelected.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.elvalio.pbxdialer.R;

final class SmsRowClickListener implements View.OnClickListener {
    final CreateGroupAdapter.ContactViewHolder holder;
    final CreateGroupAdapter adapter;

    SmsRowClickListener(CreateGroupAdapter.ContactViewHolder holder, CreateGroupAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.group_check_box);
        // A row click does not toggle the box by itself, so it is flipped here before the state is
        // read. The box must be a descendant of the clicked view.
        checkBox.setChecked(!checkBox.isChecked());
        adapter.setSelected(holder.getAdapterPosition(), checkBox.isChecked());
    }
}
