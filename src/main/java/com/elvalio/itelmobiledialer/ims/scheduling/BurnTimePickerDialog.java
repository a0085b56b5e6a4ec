/*
 * Builds and shows a dialog holding a date picker and a 24-hour time picker, with two tab-like
 * text buttons to switch between them and Done and Cancel buttons. A caller constructs the dialog
 * and then calls show. show stores the Dialog in the package-visible dialog field, which the
 * cancel and done listeners read to dismiss it. The listener field receives the chosen instant
 * from DoneClickListener, and the tab listeners read their colours through context.
 */
package com.elvalio.itelmobiledialer.ims.scheduling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomTimePicker;
import com.elvalio.pbxdialer.R;

public final class BurnTimePickerDialog
{
	TimeSelectionListener listener;
	Context context;
	Dialog dialog;

    public BurnTimePickerDialog (Context context, TimeSelectionListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	public void show()
	{
		dialog = new Dialog (context);
        // The context must be an Activity, because show casts it to get a layout inflater; any
        // other Context throws ClassCastException here.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		LinearLayout dialogView = (LinearLayout)inflater.inflate(R.layout.date_picker_dialog, null);
		dialog.setContentView(dialogView);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		CustomTimePicker tPicker = (CustomTimePicker) dialogView.findViewById (R.id.timePicker);
		tPicker.setIs24HourView (true);

		final DatePicker dPicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
		dPicker.setCalendarViewShown(false);

		dialog.show();

		// The date tab starts highlighted and the time tab dimmed, the same colours
		// DateButtonClickListener applies, so the first state matches a tap on the date tab.
		final TextView dateButton = (TextView) dialogView.findViewById(R.id.date_button);
		dateButton.setBackgroundColor(context.getResources ().getColor (R.color.black_transparent_60));
		final TextView timeButton = (TextView) dialogView.findViewById(R.id.time_button);
		timeButton.setBackgroundColor(Color.TRANSPARENT);
		dateButton.setTextColor(context.getResources ().getColor (R.color.white));
		timeButton.setTextColor(context.getResources ().getColor (R.color.white_transparent_80));

		dateButton.setOnClickListener(new DateButtonClickListener(this, dPicker, tPicker, timeButton, dateButton));
		timeButton.setOnClickListener(new TimeButtonClickListener(this, tPicker, dPicker, timeButton, dateButton));
		Button donebutton = (Button) dialogView.findViewById(R.id.done_button);
		Button cancelbutton = (Button) dialogView.findViewById(R.id.cancel_button);
		cancelbutton.setOnClickListener(new CancelClickListener(this));
		donebutton.setOnClickListener(new DoneClickListener (this, dPicker, tPicker));
	}
}
