/*
 * Makes the time picker the visible one of the two and restyles the header buttons so the time
 * button looks selected: a dark translucent background with white text. The date button turns
 * transparent with dimmer text. This is the exact reverse of ShowDatePickerListener, so repeated
 * taps switch cleanly between the two.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.dateTime;

import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomTimePicker;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

final class ShowTimePickerListener implements View.OnClickListener {
    final CustomTimePicker timePicker;
    final DatePicker datePicker;
    final TextView timeButton;
    final TextView dateButton;

    ShowTimePickerListener(CustomTimePicker timePicker, DatePicker datePicker, TextView timeButton, TextView dateButton) {
        this.timePicker = timePicker;
        this.datePicker = datePicker;
        this.timeButton = timeButton;
        this.dateButton = dateButton;
    }

    @Override
    public final void onClick(View view) {
        timePicker.setVisibility(View.VISIBLE);
        // GONE removes the date picker from the layout, leaving its space to the time picker.
        datePicker.setVisibility(View.GONE);
        timeButton.setBackgroundColor(ResourceHelper.getColor(R.color.black_transparent_60));
        timeButton.setTextColor(ResourceHelper.getColor(R.color.white));
        dateButton.setBackgroundColor(Color.TRANSPARENT);
        dateButton.setTextColor(ResourceHelper.getColor(R.color.white_transparent_80));
    }
}
