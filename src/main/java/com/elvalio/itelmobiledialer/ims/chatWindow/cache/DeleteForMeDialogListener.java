/*
 * Handles the delete-for-myself choice by reopening the plain local delete confirmation from
 * MessageSelection, with the stored activity as its context.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

import android.app.Activity;
import android.content.DialogInterface;

final class DeleteForMeDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;

    DeleteForMeDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MessageSelection.showDeleteConfirmation(activity);
    }
}
