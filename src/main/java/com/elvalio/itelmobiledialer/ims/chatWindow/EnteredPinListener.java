/*
 * Copies each PIN the pin layout reports into the owning PinDialogHelper. SetPinClickListener
 * reads it from there when the set button is tapped.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import com.elvalio.itelmobiledialer.ims.TypeYourPinLayout;

final class EnteredPinListener implements TypeYourPinLayout.OnPinEnteredListener {

    final PinDialogHelper owner;

    EnteredPinListener(PinDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onPinEntered(String pin) {
        owner.enteredPin = pin;
    }
}
