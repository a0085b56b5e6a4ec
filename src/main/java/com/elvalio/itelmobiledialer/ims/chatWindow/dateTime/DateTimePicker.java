/*
 * Shows a full-screen dialog for choosing a date and time and hands the choice to a
 * DateTimeListener. setupDialog inflates the layout, sets up both pickers and wires small listener
 * objects: two header buttons switch which picker is visible, a prompt label toggles a checkbox,
 * done passes the Date and checkbox state to the caller, and cancel only dismisses. toDate turns
 * the picker fields into a Date by formatting a padded text stamp and parsing it back.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.dateTime;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elvalio.itelmobiledialer.customview.CustomTimePicker;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.DateTimeListener;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateTimePicker {
    public static void show(DateTimeListener listener) {
        // Uses the activity that ChatWindowActivity exposes as the dialog's parent.
        show(ChatWindowActivity.getActivity(), listener);
    }

    public static void show(Activity parentActivity, DateTimeListener listener) {
        setupDialog(new Dialog(parentActivity, R.style.Theme_Dialog_Fullscreen), listener);
    }

    private static void setupDialog(final Dialog dialog, final DateTimeListener listener) {
        dialog.setContentView(R.layout.date_picker_dialog);
        // A transparent window background lets the layout draw its own background; the step is
        // skipped when there is no window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        final CustomTimePicker timePicker = (CustomTimePicker) dialog.findViewById(R.id.timePicker);
        // The time picker is set to show 24-hour values.
        timePicker.setIs24HourView(true);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        // Hides the calendar view part of the date picker.
        datePicker.setCalendarViewShown(false);

        dialog.show();

        // These starting colours match what ShowDatePickerListener applies, so the date button
        // appears selected when the dialog opens.
        final TextView dateButton = (TextView) dialog.findViewById(R.id.date_button);
        dateButton.setBackgroundColor(ResourceHelper.getColor(R.color.black_transparent_60));
        final TextView timeButton = (TextView) dialog.findViewById(R.id.time_button);
        timeButton.setBackgroundColor(Color.TRANSPARENT);
        final CheckBox timeSendCheckbox = (CheckBox) dialog.findViewById(R.id.time_send_checkbox);
        final TextView checkboxPrompt = (TextView) dialog.findViewById(R.id.checkbox_prompt);
        // Tapping the prompt text toggles the checkbox, as if the box itself were tapped.
        checkboxPrompt.setOnClickListener(new CheckBoxClickListener(timeSendCheckbox));
        dateButton.setTextColor(ResourceHelper.getColor(R.color.white));
        timeButton.setTextColor(ResourceHelper.getColor(R.color.white_transparent_80));

        // Both header listeners share the same picker and button references, so each one fully
        // undoes the other's visibility and colours.
        dateButton.setOnClickListener(new ShowDatePickerListener(datePicker, timePicker, timeButton, dateButton));

        timeButton.setOnClickListener(new ShowTimePickerListener(timePicker, datePicker, timeButton, dateButton));

        Button doneButton = (Button) dialog.findViewById(R.id.done_button);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

        // The checkbox state travels with the date as the second argument of onDateChanged.
        doneButton.setOnClickListener(new ConfirmDateListener(dialog, listener, datePicker, timePicker, timeSendCheckbox));
        cancelButton.setOnClickListener(new CancelDateListener(dialog));
    }

    // Builds a "yyyy-MM-ddTHH:mmZ" string from the pickers and parses it
    public static Date toDate(DatePicker datePicker, TimePicker timePicker) {
        // Each field is zero-padded to the width the pattern expects, e.g. month index 2 and day 5
        // become "03" and "05", and hour 9 with minute 7 becomes "09:07".
        StringBuilder dateString = new StringBuilder();
        dateString.append(datePicker.getYear());
        dateString.append("-");
        // DatePicker months are zero-based, so index 0 becomes 1 before padding.
        int month = (datePicker.getMonth() + 1);
        if (month < 10) {
            dateString.append("0");
            dateString.append(month);
            dateString.append("-");
        } else {
            dateString.append(month);
            dateString.append("-");
        }
        int date = datePicker.getDayOfMonth();
        if (date < 10) {
            dateString.append("0");
            dateString.append(date);
            dateString.append("T");
        } else {
            dateString.append(date);
            dateString.append("T");
        }

        // Hours and minutes below 10 get a leading zero, just like the month and day.
        int hour = timePicker.getCurrentHour();
        if (hour < 10) {
            dateString.append("0");
            dateString.append(hour);
            dateString.append(":");
        } else {
            dateString.append(hour);
            dateString.append(":");
        }
        int minute = timePicker.getCurrentMinute();
        if (minute < 10) {
            dateString.append("0");
            dateString.append(minute);
            dateString.append("Z");
        } else {
            dateString.append(minute);
            dateString.append("Z");
        }
        // The quoted 'Z' is matched as literal text, not as a zone, so the fields are read in the
        // default time zone; Locale.ENGLISH keeps the digit parsing independent of the user's
        // locale.
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ENGLISH);
        try {
            return dtFormat.parse(dateString.toString());
        } catch (ParseException e) {
            // A parse failure is only printed; control then falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
