/*
 * Switches the date-time dialog to its time tab by showing the time picker, hiding the date picker
 * and restyling the two tab buttons.
 */
package com.elvalio.itelmobiledialer.ims.datetime;

import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomTimePicker;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

final class TimeTabClickListener implements View.OnClickListener
{
    final CustomTimePicker timePicker;
    final DatePicker datePicker ;
    final TextView dateButton;
    final TextView timeButton;

    /**
     * DateTimePickerDialog passes the time button as the third argument and the date button as the
     * fourth. So the field dateButton holds the time tab and timeButton holds the date tab.
     */
    TimeTabClickListener(CustomTimePicker timePicker, DatePicker datePicker, TextView dateButton, TextView timeButton) {
        this.timePicker = timePicker;
        this.datePicker = datePicker;
        this.dateButton = dateButton;
        this.timeButton = timeButton;
    }

    @Override
    public void onClick(View v)
    {
        timePicker.setVisibility(View.VISIBLE);
        datePicker.setVisibility(View.GONE);
        // Given that order, these lines highlight the time tab and dim the date tab.
        dateButton.setBackgroundColor(ResourceHelper.getColor(R.color.black_transparent_60));
        dateButton.setTextColor(ResourceHelper.getColor(R.color.white));
        timeButton.setBackgroundColor(Color.TRANSPARENT);
        timeButton.setTextColor(ResourceHelper.getColor(R.color.white_transparent_80));
    }
}
