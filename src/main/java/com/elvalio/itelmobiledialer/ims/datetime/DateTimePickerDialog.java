/*
 * Builds and shows a date and time picker dialog and turns the picked values into a Date. show
 * inflates the layout, hides the title and checkbox row, wires the date and time tab buttons to
 * listeners that swap which picker is visible, and wires done and cancel. Done hands the pickers
 * to toDateTime and passes the result, with the checkbox state, to the caller's listener. The
 * static title and checkboxLayout fields expose the current dialog's views to other code and are
 * cleared on dismiss.
 */
package com.elvalio.itelmobiledialer.ims.datetime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elvalio.itelmobiledialer.customview.CustomTimePicker;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The static fields hold views from the most recently shown dialog only, until it is dismissed.
 */
public final class DateTimePickerDialog
{

    private static TextView title;
    /**
     * Public so other code can change the checkbox row of the dialog currently shown. It is null
     * before any dialog is shown and after the dialog that set it is dismissed.
     */
    public static LinearLayout checkboxLayout;

    public static void show(Context context, final DateTimePickedListener listener)
    {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.date_picker_dialog);
        if(dialog.getWindow()!=null) {
            // Transparent window background, so only the layout's own background is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final CustomTimePicker timePicker = dialog.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        checkboxLayout = dialog.findViewById(R.id.checkbox_layout);
        title = dialog.findViewById(R.id.title);
        checkboxLayout.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        // Snapshots of this dialog's views let its dismiss listener tell whether a later show call
        // has already replaced the static fields. In that case it leaves the newer dialog's views
        // in place.
        final TextView shownTitle = title;
        final LinearLayout shownCheckboxLayout = checkboxLayout;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (title == shownTitle) title = null;
                if (checkboxLayout == shownCheckboxLayout) checkboxLayout = null;
            }
        });

        final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
        datePicker.setCalendarViewShown(false);

        dialog.show();

        final TextView dateButton = (TextView) dialog.findViewById(R.id.date_button);
        // This initial styling marks the date tab as selected, the same look DateTabClickListener
        // applies.
        dateButton.setBackgroundColor(ResourceHelper.getColor(R.color.black_transparent_60));
        final TextView timeButton = (TextView) dialog.findViewById(R.id.time_button);
        timeButton.setBackgroundColor(Color.TRANSPARENT);

        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.time_send_checkbox);
        ((TextView)dialog.findViewById(R.id.checkbox_prompt)).setOnClickListener(new CheckBoxClickListener(checkBox));

        dateButton.setTextColor(ResourceHelper.getColor(R.color.white));
        timeButton.setTextColor(ResourceHelper.getColor(R.color.white_transparent_80));


        dateButton.setOnClickListener(new DateTabClickListener(datePicker, timePicker, timeButton, dateButton));

        timeButton.setOnClickListener(new TimeTabClickListener(timePicker, datePicker, timeButton, dateButton));

        final Button doneButton = (Button) dialog.findViewById(R.id.done_button);
        final Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

        // Done reads the pickers only when clicked, so it gets whatever values the user left on
        // both tabs.
        doneButton.setOnClickListener(new DoneClickListener(dialog, checkBox, listener, datePicker, timePicker));


        cancelButton.setOnClickListener(new CancelClickListener(dialog));

    }

    // Builds "yyyy-MM-ddTHH:mmZ" from the pickers and parses it; null if parsing fails.
    public static Date toDateTime(DatePicker datePicker, TimePicker timePicker){



        StringBuilder sb = new StringBuilder();
        sb.append(datePicker.getYear());
        sb.append("-");
        // DatePicker months are zero-based, so one is added. For example, index 2 becomes month 3,
        // padded below to "03".
        int month = datePicker.getMonth() + 1;
        if(month < 10){
            sb.append("0");
            sb.append(month);
            sb.append("-");
        }
        else {
            sb.append(month);
            sb.append("-");
        }

        int day = datePicker.getDayOfMonth();
        if(day < 10){
            sb.append("0");
            sb.append(day);
            sb.append("T");
        }
        else {
            sb.append(day);
            sb.append("T");
        }

        // Each field under 10 gets a leading zero, so hour 9 and minute 7 give "09:07".
        int hour = timePicker.getCurrentHour();
        if(hour < 10){
            sb.append("0");
            sb.append(hour);
            sb.append(":");
        }
        else {
            sb.append(hour);
            sb.append(":");
        }

        int minute = timePicker.getCurrentMinute();
        if(minute < 10){
            sb.append("0");
            sb.append(minute);
            sb.append("Z");
        }
        else {
            sb.append(minute);
            sb.append("Z");
        }

        // The T and Z are quoted literals, so Z is only matched as text and the string is read in
        // the formatter's default time zone, not UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ENGLISH);
        Date dateTime = null;

        try
        {
            dateTime = format.parse(sb.toString());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }


        return dateTime;
    }
}
