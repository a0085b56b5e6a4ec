/*
 * Long press removes the last digit, clears the field if all of it is selected, then appends a
 * plus sign. Returning true consumes the press so no click follows.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class PlusKeyLongClickListener implements View.OnLongClickListener {
    final CallProgressingContactPickerActivity activity;

    PlusKeyLongClickListener(CallProgressingContactPickerActivity callProgressingContactPickerActivity) {
        this.activity = callProgressingContactPickerActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.activity.deleteLastDigit();
        this.activity.clearIfAllSelected();
        this.activity.appendNumber("+");
        return true;
    }
}
