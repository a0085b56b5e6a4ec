/*
 * Tapping anywhere on the PIN layout asks it to show the keyboard, so digits can be typed.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class PinLayoutClickListener implements View.OnClickListener {
    final TypeYourPinLayout layout;

    PinLayoutClickListener(TypeYourPinLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(final View view) {
        layout.showKeyboard();
    }
}
