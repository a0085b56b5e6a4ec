/*
 * Reacts to a tap on a contact row's checkbox in the contact selection list. It records the
 * contact's number in the adapter's contactNames and moves the adapter's selectedPosition. Unlike
 * the row listener, it does not flip the checkbox itself; it passes on the state it finds.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.elvalio.itelmobiledialer.data.ContactNames;
import com.elvalio.pbxdialer.R;

final class ContactCheckClickListener implements View.OnClickListener
{
    final ContactSelectAdapter.ContactViewHolder holder;
    final ContactSelectAdapter adapter;

    ContactCheckClickListener(ContactSelectAdapter.ContactViewHolder holder, ContactSelectAdapter adapter)
    {
        this.holder = holder; this.adapter = adapter;
    }

    @Override
    public final void onClick( View v ) {
        View row = v;
        // Rows with an empty number, or whose display name is an email address, are ignored.
        if( !holder.number.equals( "" ) &&
          !com.elvalio.itelmobiledialer.util.DialerUtils.isEmailAddress( ContactNames.getDisplayName( holder.number ) ))
        {
            android.util.Log.e("printing number1 ", ContactNames.getDisplayName( holder.number ));
            final AppCompatCheckBox currentCheck = (AppCompatCheckBox)row.findViewById( R.id.group_check_box );
            // A checked box is left as it is when the adapter is not editable and the number is
            // not already in contactNames.
            if (currentCheck.isChecked() && (!adapter.editable &&
              !adapter.contactNames.contains( holder.number ))) {
                return;
            }
            adapter.contactNames.add( holder.number );
            // In multiSelect or enabled mode the earlier selected row is cleared first, with -1
            // meaning no row was selected, and then this row becomes selectedPosition.
            if( adapter.multiSelect || adapter.enabled ) {
                if( adapter.selectedPosition != -1 )
                {
                    adapter.updateSelection( adapter.selectedPosition, false );
                }
                adapter.selectedPosition = holder.getPosition();
            }
            adapter.updateSelection( holder.getPosition(), currentCheck.isChecked() );
        }
    }
}
