/*
 * Handles the set button of the hide-chat PIN dialog, using the PIN typed so far. Input that isn't
 * four characters shows an error toast. With no stored PIN, the input is saved as the new PIN and
 * the chat is hidden. Otherwise a matching PIN flips the chat between hidden and shown, and a
 * wrong one shows a toast. Group chats are changed by group id and other chats by number and chat
 * type. The dialog is dismissed in every case, including the error ones.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

final class SetPinClickListener implements View.OnClickListener {

    final PinDialogHelper owner;
    final boolean pinNotSet;
    final String groupId;
    final String number;
    final int chatType;
    final String storedPin;
    final Dialog dialog;

    SetPinClickListener(PinDialogHelper owner, boolean pinNotSet, String groupId, String
            number, int chatType, String storedPin, Dialog dialog) {
        this.owner = owner;
        this.pinNotSet = pinNotSet;
        this.groupId = groupId;
        this.number = number;
        this.chatType = chatType;
        this.storedPin = storedPin;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String inputPin = owner.enteredPin;
        // For example, "123" or "12345" only shows a toast and the dialog still closes, so the
        // user must open it again.
        if (inputPin.length() != 4) {
            ToastUtil.show(ResourceHelper.getString(R.string.hide_pin_must_be_4digit));
        } else if (pinNotSet) {
            SharedPreferences preferences = owner.context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
            preferences.edit().putString("pin_code_for_hide_chat", inputPin).apply();

            // A null or empty group id means a one-to-one chat.
            if (groupId == null || groupId.isEmpty())
                DataHelper.getInstance(owner.context).setChatHidden(number, chatType,
                        true);
            else
                DataHelper.getInstance(owner.context).setGroupChatHidden(groupId,
                        true);
        } else {
            boolean isMatch = inputPin.equals(storedPin);


            if (isMatch) {
                // This toggles the chat: a visible chat is hidden and a hidden one is shown again.
                // The last argument tells isChatHidden whether a group id is present.
                if (!DataHelper.getInstance(owner.context).isChatHidden(DialerUtils.normalizeDialedNumber(number),
                        chatType, groupId, !TextUtils.isEmpty(groupId))) {

                    if (groupId == null || groupId.isEmpty())
                        DataHelper.getInstance(owner.context).setChatHidden(number,
                                chatType, true);
                    else
                        DataHelper.getInstance(owner.context).setGroupChatHidden(groupId,
                                true);
                } else {
                    if (groupId == null || groupId.isEmpty())
                        DataHelper.getInstance(owner.context).setChatHidden(number,
                                chatType, false);
                    else
                        DataHelper.getInstance(owner.context).setGroupChatHidden(groupId,
                                false);
                }

            } else {
                Toast.makeText(owner.context, "Your PIN does not match with current PIN. Please enter correct PIN.", Toast.LENGTH_LONG).show();
            }
        }
        // This runs after every branch, so a short PIN or a mismatch also closes the dialog.
        dialog.dismiss();
    }
}
