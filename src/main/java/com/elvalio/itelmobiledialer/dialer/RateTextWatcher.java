/*
 * Requests a rate lookup on each change of the rate input by broadcasting the full current text as
 * get_rate_duration on the dialer GUI intent. An empty input clears the output instead of sending
 * a request.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class RateTextWatcher implements TextWatcher {
    final RateActivity activity;

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    RateTextWatcher(RateActivity rateActivity) {
        this.activity = rateActivity;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence.length() == 0) {
            this.activity.outputView.setText("");
            return;
        }
        // There is no debounce: each keystroke sends its own broadcast with the whole text.
        String number = charSequence.toString();
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("get_rate_duration", number);
        LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
    }
}
