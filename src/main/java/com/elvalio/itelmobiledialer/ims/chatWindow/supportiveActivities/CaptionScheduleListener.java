/*
 * Schedule-button handler: it saves the caption being edited before opening the date-time picker,
 * whose callback then schedules every caption item.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.dateTime.DateTimePicker;

final class CaptionScheduleListener implements View.OnClickListener {
    final CaptionSetterActivity activity;

    CaptionScheduleListener(CaptionSetterActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.saveCurrentCaption();
        DateTimePicker.show(activity, new CaptionScheduleCallback(this));
    }
}
