package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A long press on the dialpad's 0 key of the chat picker enters "+" in place of the last digit,
 * as the other dialpads do.
 */
final class ZeroLongClickListener implements View.OnLongClickListener {
    final SingleChatContactPickerActivity activity;

    ZeroLongClickListener(SingleChatContactPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        activity.deleteLastDigit();
        activity.clearSelectionIfAll();
        activity.appendNumber("+");
        return true;
    }
}
