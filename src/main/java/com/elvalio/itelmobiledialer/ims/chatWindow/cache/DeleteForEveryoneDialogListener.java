/*
 * Handles the delete-for-everyone choice of the single-message delete dialog by opening a second
 * yes/no confirmation. Yes hands off to DeleteForEveryoneConfirmListener, which performs the
 * deletion; no goes to CancelDeleteForAllListener, which only clears the selection. The stored
 * Activity serves only as the new dialog's context.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

final class DeleteForEveryoneDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;

    DeleteForEveryoneDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ResourceHelper.getString(R.string.delete_message));
        builder.setMessage(ResourceHelper.getString(R.string.aryYouSureToDeleteSelectedMessagesForAll));
        builder.setPositiveButton(
                ResourceHelper.getString(R. string.yes_button),
                new DeleteForEveryoneConfirmListener()
        );
        builder.setNegativeButton(
                ResourceHelper.getString(R. string.no_button),
                new CancelDeleteForAllListener()
        );
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
