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
        // This value is read once, when the dialog opens, and fixed into the confirm listener, so
        // later page changes do not alter it.
        int currentItem = this.activity.viewPager.b();
        new androidx.appcompat.app.j.a(this.activity).b(this.activity.getString(R.string.delete_full_call_history)).a(R.string.yes_button, new ConfirmDeleteClickListener(this, currentItem)).b(R.string.no_button, new CancelDialogClickListener(this)).f();
    }
}
