/*
 * Click listener whose only action is to call retry() on the fragment it was built with.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {

    final DriveFragment fragment;

    RetryClickListener(DriveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.retry();
    }

}
