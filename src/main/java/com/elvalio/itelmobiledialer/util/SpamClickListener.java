/*
 * Deletes a chat's conversation through DialogHelper.deleteConversation, blocks its number if it
 * is not blocked yet, then dismisses the options menu; the fields hold values captured when the
 * menu was built.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.helper.BlockContactHelper;

final class SpamClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final String number;
    final String groupId;
    /**
     * 1 for an encrypted chat and 0 for a plain one, as set in showChatHistoryOptions.
     */
    final int messageType;
    final Dialog dialog;

    SpamClickListener(DialogHelper owner, String number, String groupId, int messageType, Dialog dialog) {
        this.owner = owner;
        this.number = number;
        this.groupId = groupId;
        this.messageType = messageType;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The conversation is deleted first. The number is then blocked, unless it already is.
        owner.deleteConversation(number, groupId, messageType);
        // The block check uses the normalized number, while toggleBlock receives number unchanged.
        if (!DataHelper.getInstance(owner.context).isBlocked(DialerUtils.normalizeDialedNumber(number))) {
            BlockContactHelper.toggleBlock(owner.context, number);
        }
        dialog.dismiss();
    }
}
