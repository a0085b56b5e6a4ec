/*
 * Handles the dialog's done button: closes the dialog, then reports the picked date-time and the
 * checkbox state to the caller's listener.
 */
package com.elvalio.itelmobiledialer.ims.datetime;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;

import com.elvalio.itelmobiledialer.customview.CustomTimePicker;

final class DoneClickListener implements View.OnClickListener
{

    final Dialog dialog;
    final CheckBox checkBox;
    final DateTimePickedListener listener;
    final DatePicker datePicker ;
    final CustomTimePicker timePicker;

    DoneClickListener(Dialog dialog, CheckBox checkBox, DateTimePickedListener listener, DatePicker datePicker, CustomTimePicker timePicker) {
        this.dialog = dialog;
        this.checkBox = checkBox;
        this.listener = listener;
        this.datePicker = datePicker;
        this.timePicker = timePicker;
    }

    @Override
    public void onClick(View v)
    {

        // The picker and checkbox views keep their values after the dialog closes, so they can
        // still be read below.
        dialog.dismiss();
        boolean checkboxSelected = checkBox.isChecked();
        // toDateTime may return null when parsing fails, and that null goes to the listener
        // unchanged.
        listener.onDateTimePicked(DateTimePickerDialog.toDateTime(datePicker, timePicker), checkboxSelected);
    }
}
