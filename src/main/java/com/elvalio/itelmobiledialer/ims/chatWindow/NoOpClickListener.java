/*
 * Click listener that ignores the click. It holds the activity but never reads it.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final ChatWindowActivity activity;

    NoOpClickListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Consumes the click without any action.
    }
}
