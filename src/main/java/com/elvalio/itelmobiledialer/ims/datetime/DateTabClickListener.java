/*
 * Switches the date-time dialog to its date tab: shows the date picker, hides the time picker and
 * restyles the two tab buttons so the date tab is highlighted.
 */
package com.elvalio.itelmobiledialer.ims.datetime;

import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomTimePicker;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

final class DateTabClickListener implements View.OnClickListener
{

    final DatePicker datePicker;
    final CustomTimePicker timePicker;
    final TextView timeButton ;
    final TextView dateButton;

    DateTabClickListener(DatePicker datePicker, CustomTimePicker timePicker, TextView timeButton, TextView dateButton) {
        this.datePicker = datePicker;
        this.timePicker = timePicker;
        this.timeButton = timeButton;
        this.dateButton = dateButton;
    }

    @Override
    public void onClick(View v)
    {
        datePicker.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the hidden picker takes no layout space.
        timePicker.setVisibility(View.GONE);
        timeButton.setBackgroundColor(Color.TRANSPARENT);
        timeButton.setTextColor(ResourceHelper.getColor(R.color.white_transparent_80));
        // The highlighted tab gets the dark translucent background and solid white text, and the
        // other goes transparent with dimmer text. This matches the initial styling set in
        // DateTimePickerDialog.show.
        dateButton.setBackgroundColor(ResourceHelper.getColor(R.color.black_transparent_60));
        dateButton.setTextColor(ResourceHelper.getColor(R.color.white));
    }
}
