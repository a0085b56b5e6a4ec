/*
 * On click, finishes the picker activity, which closes the screen and returns to whatever lies
 * beneath it on the back stack.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class FinishActivityClickListener implements View.OnClickListener {
    final SingleChatContactPickerActivity activity;

    FinishActivityClickListener(SingleChatContactPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        activity.finish();
    }
}
