/*
 * Shows the activity's delete button only while the watched text holds at least one non-whitespace
 * character, and hides it otherwise; the before and on hooks do nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ClearButtonTextWatcher implements TextWatcher {
    final SingleChatContactPickerActivity activity;

    ClearButtonTextWatcher(SingleChatContactPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        // Null text and whitespace-only text such as "   " both count as empty, so either one
        // hides the button with GONE.
        if(editable != null && editable.toString().trim().length() > 0) {
            activity.deleteButton.setVisibility(View.VISIBLE);
        } else {
            activity.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence seq, final int start, final int count, final int after) {

    }

    @Override
    public final void onTextChanged(final CharSequence seq, final int start, final int before, final int count) {

    }
}
