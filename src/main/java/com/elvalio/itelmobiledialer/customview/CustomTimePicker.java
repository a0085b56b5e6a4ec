/*
 * A TimePicker that blanks the text of the platform view with id divider in every constructor; the
 * hour and minute setters only forward to TimePicker.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.TimePicker;

public class CustomTimePicker extends TimePicker {
    public CustomTimePicker(Context context) {
        super(context);
        hideDivider();
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideDivider();
    }

    public CustomTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hideDivider();
    }

    private void hideDivider() {
        // The id is looked up by name in the android package at run time; if the layout has no
        // such view, nothing changes.
        TextView divider = (TextView) this.findViewById(Resources.getSystem().getIdentifier("divider", "id", "android"));
        if (divider != null) {
            divider.setText("");
        }
    }

    @Override
    public void setMinute(int minute) {
        super.setMinute(minute);
    }

    @Override
    public void setHour(int hour) {
        super.setHour(hour);
    }
}
