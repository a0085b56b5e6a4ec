/*
 * Counts down 1.5 seconds and then hides the label passed in by
 * ContactDisplayHelper.showTemporary. The ticks every 0.5 s do nothing.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.os.CountDownTimer;
import android.widget.TextView;

final class FadeOutTimer extends CountDownTimer {

    final ContactDisplayHelper owner;
    final TextView view;

    FadeOutTimer(ContactDisplayHelper owner, TextView view) {
        super(1500L, 500L);
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onFinish() {
        // Posting to the view runs the hide on the thread that owns the view.
        view.post(new HideViewRunnable(this));
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
