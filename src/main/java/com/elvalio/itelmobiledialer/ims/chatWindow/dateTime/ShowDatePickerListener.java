/*
 * Makes the date picker the visible one of the two and restyles the header buttons so the date
 * button looks selected: a dark translucent background with white text. The time button gets a
 * transparent background and dimmer text. This mirrors ShowTimePickerListener with the roles
 * swapped and uses the colours setupDialog applies on open.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.dateTime;

import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomTimePicker;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

final class ShowDatePickerListener implements View.OnClickListener {
    final TextView dateButton;
    final TextView timeButton;
    final DatePicker datePicker;
    final CustomTimePicker timePicker;

    ShowDatePickerListener(DatePicker datePicker, CustomTimePicker timePicker, TextView timeButton, TextView dateButton) {
        this.datePicker = datePicker;
        this.timePicker = timePicker;
        this.timeButton = timeButton;
        this.dateButton = dateButton;
    }

    @Override
    public final void onClick(View view) {
        datePicker.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE takes the time picker out of the layout, so the date picker
        // can use its space.
        timePicker.setVisibility(View.GONE);
        timeButton.setBackgroundColor(Color.TRANSPARENT);
        timeButton.setTextColor(ResourceHelper.getColor(R.color.white_transparent_80));
        dateButton.setBackgroundColor(ResourceHelper.getColor(R.color.black_transparent_60));
        dateButton.setTextColor(ResourceHelper.getColor(R.color.white));
    }

}
