/*
 * Runs the deletion chosen in the delete-history dialog, based on the pager page that was current
 * when the dialog was opened.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
    final DeleteHistoryClickListener deleteHistoryClickListener;
    /**
     * Captured when the dialog is built, so swiping to another page afterwards does not change
     * what gets deleted.
     */
    final int currentItem;

    ConfirmDeleteClickListener(DeleteHistoryClickListener deleteHistoryClickListener, int currentItem) {
        this.deleteHistoryClickListener = deleteHistoryClickListener;
        this.currentItem = currentItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Page 0 clears the whole log. Any other page calls deleteLogByType instead.
        if (this.currentItem == 0) {
            DataHelper.getInstance(this.deleteHistoryClickListener.activity.getApplicationContext()).clearLog();
            return;
        }
        DataHelper.getInstance(this.deleteHistoryClickListener.activity.getApplicationContext()).deleteLogByType();
    }
}
