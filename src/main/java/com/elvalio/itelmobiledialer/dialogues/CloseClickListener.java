/*
 * Click handler that finishes the CallFinishedDialogLowBalance it was built with, setting no
 * result before closing it.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    
    final CallFinishedDialogLowBalance balance;

    CloseClickListener(final CallFinishedDialogLowBalance balance) {
        this.balance = balance;
    }

    public final void onClick(View view) {
        this.balance.finish();
    }
}
