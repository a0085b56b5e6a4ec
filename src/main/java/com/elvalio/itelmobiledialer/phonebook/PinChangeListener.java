/*
 * Stores each PIN typed in the PIN layout on the contact list fragment, where the PIN confirmation
 * click later reads it as the entered value.
 */
package com.elvalio.itelmobiledialer.phonebook;

import com.elvalio.itelmobiledialer.ims.TypeYourPinLayout;

final class PinChangeListener implements TypeYourPinLayout.OnPinEnteredListener {

    final ContactListFragmentServer.ContactListAdapter.ContactListItem owner;

    PinChangeListener(ContactListFragmentServer.ContactListAdapter.ContactListItem owner) {
        this.owner = owner;
    }

    @Override
    public void onPinEntered(String pin) {
        owner.parent.host.pin = pin;
    }
}
