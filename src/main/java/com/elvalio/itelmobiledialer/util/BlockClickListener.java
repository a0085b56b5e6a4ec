/*
 * Flips the block state of one number from the chat-history options dialog, then closes that
 * dialog.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.helper.BlockContactHelper;

final class BlockClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final String number;
    final Dialog dialog;

    BlockClickListener(DialogHelper owner, String number, Dialog dialog) {
        this.owner = owner;
        this.number = number;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Log.d("dev_user", "number to block/unblock " + number);
        // BlockContactHelper gets the helper's context, not the dialog. The block state is flipped
        // before the dialog is dismissed.
        BlockContactHelper.toggleBlock(owner.context, number);
        dialog.dismiss();
    }
}
