/*
 * Restyles PIN slots as the input text changes and reports the full text to the layout's listener
 * after each change. beforeTextChanged records the old length in lastLength, so onTextChanged can
 * tell which slots changed.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

final class PinDigitTextWatcher implements TextWatcher {
    /**
     * Length before the current edit; it starts at 0 for an empty field.
     */
    int lastLength;
    final TypeYourPinLayout layout;

    PinDigitTextWatcher(TypeYourPinLayout layout) {
        this.layout = layout;
        lastLength = 0;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
    }

    @Override
    public final void beforeTextChanged(final CharSequence seq, final int start, final int count, final int after) {
        lastLength = seq.length();
    }

    @Override
    public final void onTextChanged(final CharSequence seq, final int start, final int before, final int count) {
        final int length = seq.length();

        // The slots between the old and new lengths are restyled, with placeholder styling after a
        // deletion and filled styling otherwise.
        if (TypeYourPinLayout.isLessThan(length, lastLength)) {
            // If this branch runs for "123" becoming "1", slots 1 and 2 get placeholders; pinViews
            // must hold at least as many views as the longest text, or get(i) fails.
            for (int i = length; i < lastLength; i++) {
                layout.setPlaceholderBackground(layout.pinViews.get(i));
            }
        } else {
            for (int i = lastLength; i < length; i++) {
                TypeYourPinLayout.setPinDrawable(layout, layout.pinViews.get(i));
            }
        }

        if (layout.listener != null) {
            // Called on every change, deletions included, with the partial PIN.
            layout.listener.onPinEntered(seq.toString());
        }
    }
}
