/*
 * Forwards a click on the retry control to the owning fragment's onRetry, whichever view was
 * clicked.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.view.View;

final class ImportRetryClickListener implements View.OnClickListener
{
    final DriveFragment fragment;

    ImportRetryClickListener(DriveFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override public final void onClick(View view)
    {
        this.fragment.onRetry();
    }
}
