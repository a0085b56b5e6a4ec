/*
 * Switches the picker dialog to its time page when the time tab is tapped, the reverse of
 * DateButtonClickListener. It shows the time picker, hides the date picker with GONE, and swaps
 * the tab colours so the time tab gets the dark background and full white text while the date tab
 * turns transparent with dimmed text. Its views come from BurnTimePickerDialog.show and its
 * colours from that dialog's context.
 */
package com.elvalio.itelmobiledialer.ims.scheduling;

import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomTimePicker;
import com.elvalio.pbxdialer.R;

final class TimeButtonClickListener implements View.OnClickListener
{

    final CustomTimePicker timePicker;
    final DatePicker datePicker;
    final TextView timeButton;
    final TextView dateButton;
    final BurnTimePickerDialog outer;

    TimeButtonClickListener(BurnTimePickerDialog burntimedialog, CustomTimePicker timepicker, DatePicker dpicker, TextView timebutton, TextView datebutton)
    {
        outer = burntimedialog;
        timePicker = timepicker;
        datePicker = dpicker;
        timeButton = timebutton;
        dateButton = datebutton;
    }

    @Override
    public final void onClick(View v)
    {
        timePicker.setVisibility(View.VISIBLE);
        datePicker.setVisibility(View.GONE);
        timeButton.setBackgroundColor(outer.context.getResources().getColor(R.color.black_transparent_60));
        timeButton.setTextColor(outer.context.getResources().getColor(R.color.white));
        dateButton.setBackgroundColor(Color.TRANSPARENT);
        dateButton.setTextColor(outer.context.getResources().getColor(R.color.white_transparent_80));
    }
}
