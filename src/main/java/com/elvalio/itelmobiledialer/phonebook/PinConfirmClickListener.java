/*
 * Checks the PIN typed for a contact before opening its chat window. The entered value comes from
 * the list fragment's pin field, which PinChangeListener fills. The checks run in order, and the
 * dialog is dismissed whatever the outcome.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Dialog;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

final class PinConfirmClickListener implements View.OnClickListener {

    final ContactListFragmentServer.ContactListAdapter.ContactListItem owner;
    final boolean pinNotSet;
    final String expectedPin;
    final String number;
    final Dialog dialog;

    PinConfirmClickListener(ContactListFragmentServer.ContactListAdapter.ContactListItem owner, boolean pinNotSet, String expectedPin, String number, Dialog dialog) {
        this.owner = owner;
        this.pinNotSet = pinNotSet;
        this.expectedPin = expectedPin;
        this.number = number;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String pin = owner.parent.host.pin;
        // Example: with the PIN set to "1234", entering "12" shows the 4-digit message, "1235"
        // shows the mismatch message, and "1234" opens the chat for the number.
        if (pinNotSet) {
            ToastUtil.show(ResourceHelper.getString(R.string.pin_not_set_yet));
        } else if (pin.length() != 4) {
            ToastUtil.show(ResourceHelper.getString(R.string.hide_pin_must_be_4digit));
        } else if (pin.equals(expectedPin)) {
            ChatWindowLauncher.launch(owner.parent.host.getActivity(), number, false, false, false);
        } else {
            ToastUtil.show(ResourceHelper.getString(R.string.pin_does_not_match));
        }
        dialog.dismiss();
    }
}
