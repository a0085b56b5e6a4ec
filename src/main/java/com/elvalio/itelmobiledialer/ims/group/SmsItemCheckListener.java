/*
 * Check-box click handler for a CreateGroupAdapter row. It reads the checked state of the
 * group_check_box found from the clicked view, and passes it with the holder's current adapter
 * position to setSelected.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.elvalio.pbxdialer.R;

final class SmsItemCheckListener implements View.OnClickListener {
    final CreateGroupAdapter.ContactViewHolder holder;
    final CreateGroupAdapter adapter;

    SmsItemCheckListener(CreateGroupAdapter.ContactViewHolder holder, CreateGroupAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // findViewById also matches the view itself, so this finds the box when the clicked view
        // is the box.
        AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.group_check_box);
        // getAdapterPosition gives the row's current position rather than the position it had when
        // bound.
        adapter.setSelected(holder.getAdapterPosition(), checkBox.isChecked());
    }
}
