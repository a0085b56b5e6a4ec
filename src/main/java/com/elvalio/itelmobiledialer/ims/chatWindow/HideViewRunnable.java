/*
 * Sets the timer's label view to GONE, so it takes no layout space; FadeOutTimer.onFinish posts
 * this.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.view.View;

final class HideViewRunnable implements Runnable {

    final FadeOutTimer timer;

    HideViewRunnable(FadeOutTimer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        timer.view.setVisibility(View.GONE);
    }
}
