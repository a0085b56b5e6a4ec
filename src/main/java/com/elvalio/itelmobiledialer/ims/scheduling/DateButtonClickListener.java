/*
 * Switches the picker dialog to its date page when the date tab is tapped. It holds the same
 * picker and tab views that BurnTimePickerDialog.show created and reads colours through that
 * dialog's context. TimeButtonClickListener does the reverse, so between them exactly one picker
 * is visible and one tab highlighted.
 */
package com.elvalio.itelmobiledialer.ims.scheduling;

import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomTimePicker;
import com.elvalio.pbxdialer.R;

/**
 * Shows the date picker and highlights the date tab, dimming the time tab; the colours match the
 * initial state set in show.
 */
final class DateButtonClickListener implements View.OnClickListener
{

    final CustomTimePicker timePicker;
    final DatePicker datePicker;
    final TextView timeButton;
    final TextView dateButton;
    final BurnTimePickerDialog outer;

    DateButtonClickListener(BurnTimePickerDialog burntimedialog, DatePicker dpicker, CustomTimePicker timepicker, TextView timebutton, TextView datebutton)
    {
        outer = burntimedialog;
        datePicker = dpicker;
        timePicker = timepicker;
        timeButton = timebutton;
        dateButton = datebutton;
    }

    @Override
    public final void onClick(View v)
    {
        datePicker.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the hidden time picker takes no room in the layout.
        timePicker.setVisibility(View.GONE);
        timeButton.setBackgroundColor(Color.TRANSPARENT);
        timeButton.setTextColor(outer.context.getResources().getColor(R.color.white_transparent_80));
        dateButton.setBackgroundColor(outer.context.getResources().getColor(R.color.black_transparent_60));
        dateButton.setTextColor(outer.context.getResources().getColor(R.color.white));
    }
}
