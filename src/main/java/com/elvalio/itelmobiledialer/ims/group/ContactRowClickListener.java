/*
 * Handles a tap on a whole contact row in the selection list. It runs the same checks and
 * bookkeeping as the checkbox listener, but it also flips the row's checkbox before it reports the
 * new state to the adapter.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.elvalio.itelmobiledialer.data.ContactNames;
import com.elvalio.pbxdialer.R;

final class ContactRowClickListener implements View.OnClickListener
{
    final ContactSelectAdapter.ContactViewHolder holder;
    final ContactSelectAdapter adapter;

    ContactRowClickListener(ContactSelectAdapter.ContactViewHolder holder, ContactSelectAdapter adapter)
    {
        this.holder = holder; this.adapter = adapter;
    }

    @Override
    public final void onClick( View v ) {
        View row = v;
        // Rows with an empty number, or with a display name that is an email address, cannot be
        // picked.
        if( !holder.number.equals( "" ) &&
          !com.elvalio.itelmobiledialer.util.DialerUtils.isEmailAddress( ContactNames.getDisplayName( holder.number ) ))
        {
            android.util.Log.e("printing number1 ", ContactNames.getDisplayName( holder.number ));
            final AppCompatCheckBox currentCheck = (AppCompatCheckBox)row.findViewById( R.id.group_check_box );
            // Stops when the box is checked, the adapter is not editable and the number is not in
            // contactNames.
            if (currentCheck.isChecked() && (!adapter.editable &&
              !adapter.contactNames.contains( holder.number ))) {
                return;
            }
            adapter.contactNames.add( holder.number );
            // When multiSelect or enabled is set, the earlier selected row is unchecked if
            // selectedPosition is not -1, and this row's position replaces it.
            if( adapter.multiSelect || adapter.enabled ) {
                if( adapter.selectedPosition != -1 )
                {
                    adapter.updateSelection( adapter.selectedPosition, false );
                }
                adapter.selectedPosition = holder.getPosition();
            }
            // The toggle comes before updateSelection, so the adapter receives the state after the
            // tap: an unchecked box becomes checked and true is passed.
            currentCheck.setChecked( !currentCheck.isChecked() );
            adapter.updateSelection( holder.getPosition(), currentCheck.isChecked() );
        }
    }
}
