/*
 * Posted after a chip is added. It scrolls the selected-contacts strip fully right so that the
 * newest chip is visible.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

final class ScrollToEndRunnable implements Runnable {
    final ContactSelectAdapter adapter;

    ScrollToEndRunnable(ContactSelectAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.scrollView.fullScroll(View.FOCUS_RIGHT);
    }
}
