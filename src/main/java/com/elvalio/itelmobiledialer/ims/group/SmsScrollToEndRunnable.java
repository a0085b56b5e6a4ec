/*
 * Scrolls CreateGroupAdapter's selectedScrollView fully right so that the newest selected chip is
 * visible.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

final class SmsScrollToEndRunnable implements Runnable {
    final CreateGroupAdapter adapter;

    SmsScrollToEndRunnable(CreateGroupAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.selectedScrollView.fullScroll(View.FOCUS_RIGHT);
    }
}
