/*
 * Handles the Cancel button of the delete dialog: it only closes the dialog and leaves the task as
 * it is.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final TaskItemLongClickListener longClickListener;

    DialogCancelListener(TaskItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Dismissing here is the dialog's only effect when cancelled.
        dialogInterface.dismiss();
    }
}
