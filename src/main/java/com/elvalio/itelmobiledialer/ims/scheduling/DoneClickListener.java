/*
 * Turns the date and time chosen in the picker dialog into epoch milliseconds and passes them to
 * the dialog's TimeSelectionListener only when they lie in the future. It builds a text form from
 * the pickers, padding each field to two digits, and then parses it back with a matching pattern.
 * A time that is not after now shows an alert instead, with an OK button handled by
 * DialogDismissListener.
 */
package com.elvalio.itelmobiledialer.ims.scheduling;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.elvalio.itelmobiledialer.customview.CustomTimePicker;
import com.elvalio.pbxdialer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class DoneClickListener implements View.OnClickListener
{

    final DatePicker datePicker;
    final CustomTimePicker timePicker;
    final BurnTimePickerDialog outer;

    DoneClickListener(BurnTimePickerDialog burntimedialog, DatePicker dpicker, CustomTimePicker timepicker)
    {
        outer = burntimedialog;
        datePicker = dpicker;
        timePicker = timepicker;
    }

    @Override
    public final void onClick(View v)
    {
        // The picker is dismissed before validation, so after a rejected time the user has to open
        // it again.
        outer.dialog.dismiss();
        StringBuilder strDate = new StringBuilder();
        strDate.append(datePicker.getYear());
        strDate.append("-");
        // DatePicker months count from zero, so month 2 becomes 03 and the result reads like
        // Y-03-09T07:05Z for day 9, hour 7, minute 5.
        int month_count = datePicker.getMonth() + 1;
        if (month_count < 10)
        {
            strDate.append("0");
            strDate.append(month_count);
            strDate.append("-");
        }
        else
        {
            strDate.append(month_count);
            strDate.append("-");
        }

        int day = datePicker.getDayOfMonth();
        if (day < 10)
        {
            strDate.append("0");
            strDate.append(day);
            strDate.append("T");
        }
        else
        {
            strDate.append(day);
            strDate.append("T");
        }

        // The hour is in the range 0 to 23 because show sets the time picker to 24-hour view,
        // which the HH in the pattern expects.
        int hour_count = timePicker.getCurrentHour();
        if (hour_count < 10)
        {
            strDate.append("0");
            strDate.append(hour_count);
            strDate.append(":");
        }
        else
        {
            strDate.append(hour_count);
            strDate.append(":");
        }

        int minute = timePicker.getCurrentMinute();

        if (minute < 10)
        {
            strDate.append("0");
            strDate.append(minute);
            strDate.append("Z");
        }
        else
        {
            strDate.append(minute);
            strDate.append("Z");
        }

        // The Z is a quoted literal, not a zone, so the text is read in the device's default time
        // zone rather than UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        try
        {
            Date d = sdf.parse(strDate.toString());
            Log.v("CurrentTime", "Current timemillis: " + d.toString() + "  " + d.getTime());

            long currentTimemillis = System.currentTimeMillis();
            // A time equal to now counts as past; only a strictly later instant reaches the
            // listener.
            if (d.getTime() - currentTimemillis > 0)
            {
                outer.listener.onTimeSelected(d.getTime());

            }
            else
            {
                String message = outer.context.getString(R.string.future_error_message_time);
                if (outer.context != null)
                    new AlertDialog.Builder(outer.context)
                            .setMessage(message)
                            .setPositiveButton(R.string.ok_button, new DialogDismissListener(outer))
                            .setNegativeButton(android.R.string.no, null).show();
            }
        }
        catch (ParseException e)
        {
            // On a parse failure nothing is delivered and no alert is shown.
            e.printStackTrace();
        }
    }
}
