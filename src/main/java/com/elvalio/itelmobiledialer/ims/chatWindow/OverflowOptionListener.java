/*
 * Receives overflow menu selections. Only SEND_SMS_FROM_GROUP has a case, which writes an
 * error-level log entry. Any other option has no effect.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.util.Log;

import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.OverFlowMenuOptionSelectListener;

final class OverflowOptionListener implements OverFlowMenuOptionSelectListener {
    final ChatWindowActivity activity;

    OverflowOptionListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionSelected(OverFlowMenuOptionSelectListener.OptionType selection) {
        switch (selection) {
            case SEND_SMS_FROM_GROUP:
                Log.e("Sending SMS ", "from group");
                break;
        }
    }
}
