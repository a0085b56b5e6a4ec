/*
 * On click, dials the number bound to this row through the picker activity reached via the row's
 * adapter, without changing the checked state.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class NumberClickListener implements View.OnClickListener {
    final SingleChatContactPickerActivity.MemberAdapter.MemberViewHolder parent;
    final String number;

    NumberClickListener(SingleChatContactPickerActivity.MemberAdapter.MemberViewHolder holder, String number) {
        parent = holder;
        this.number = number;
    }

    @Override
    public final void onClick(final View view) {
        parent.adapter.activity.dialNumber(number);
    }
}
