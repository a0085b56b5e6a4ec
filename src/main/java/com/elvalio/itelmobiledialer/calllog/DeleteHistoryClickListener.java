/*
 * Asks for confirmation before deleting call history. The yes button gets a handler holding the
 * current pager page, and the no button gets a handler that only dismisses.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

import com.elvalio.pbxdialer.R;

final class DeleteHistoryClickListener implements View.OnClickListener {
    final CallLogActivity activity;

    DeleteHistoryClickListener(CallLogActivity callLogActivity) {
        this.activity = callLogActivity;
    }

    @Override
    public final void onClick(View view) {
        // Read at tap time, so the confirm handler acts on the page that was shown when the button
        // was pressed.
        int currentItem = this.activity.viewPager.getCurrentItem();
        new androidx.appcompat.app.AlertDialog.Builder(this.activity).setMessage(this.activity.getString(R.string.delete_full_call_history)).setPositiveButton(R.string.yes_button, new ConfirmDeleteClickListener(this, currentItem)).setNegativeButton(R.string.no_button, new CancelDialogClickListener(this)).show();
    }
}
