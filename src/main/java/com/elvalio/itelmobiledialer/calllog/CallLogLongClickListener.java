/*
 * A long press on a call-log row opens the options dialog for that entry's number, row id and
 * native call id.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

import com.elvalio.itelmobiledialer.util.DialogHelper;

final class CallLogLongClickListener implements View.OnLongClickListener {
    final CallLogFragment.CallLogAdapter.CallLogViewHolder holder;

    CallLogLongClickListener(CallLogFragment.CallLogAdapter.CallLogViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        DialogHelper dialogHelper = new DialogHelper(holder.adapter.fragment.getActivity());
        dialogHelper.showCallLogOptions(holder.entry.number, holder.entry.rowId, holder.entry.nativeCallId);
        // Returning true consumes the press, so the row's ordinary click does not also fire.
        return true;
    }
}
