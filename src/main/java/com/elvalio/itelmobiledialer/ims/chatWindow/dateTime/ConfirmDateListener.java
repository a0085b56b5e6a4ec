/*
 * Done-button handler for the date and time dialog. It closes the dialog, then reports the chosen
 * moment, built by DateTimePicker.toDate, together with the checkbox state.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.dateTime;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;

import com.elvalio.itelmobiledialer.customview.CustomTimePicker;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.DateTimeListener;

final class ConfirmDateListener implements View.OnClickListener {
    final Dialog dialog;
    final DateTimeListener listener;
    final DatePicker datePicker;
    final CustomTimePicker timePicker;
    final CheckBox checkBox;

    ConfirmDateListener(Dialog dialog, DateTimeListener listener, DatePicker datePicker, CustomTimePicker timePicker, CheckBox checkBox) {
        this.dialog = dialog;
        this.listener = listener;
        this.datePicker = datePicker;
        this.timePicker = timePicker;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // The pickers are read at click time, and toDate returns null on a parse failure, so the
        // listener may receive a null date.
        listener.onDateChanged(DateTimePicker.toDate(datePicker, timePicker), checkBox.isChecked());
    }
}
