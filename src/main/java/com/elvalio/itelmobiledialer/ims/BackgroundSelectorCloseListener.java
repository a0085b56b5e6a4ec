/*
 * A tap handler that closes the background selector activity without saving anything.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class BackgroundSelectorCloseListener implements View.OnClickListener {

    final IMSBackgroundSelector selector;

    BackgroundSelectorCloseListener(IMSBackgroundSelector selector) {
        this.selector = selector;
    }

    @Override
    public final void onClick(View view) {
        // No preference is written here, so the previously stored background stays in effect.
        selector.finish();
    }
}
