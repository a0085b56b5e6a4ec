package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.view.View;

/**
 * Forwards a click to the owning fragment's retry handler. The clicked view is ignored.
 */
final class RetryClickListener2 implements View.OnClickListener
{
    final BottomFragment2 fragment;

    RetryClickListener2(BottomFragment2 fragment)
    {
        this.fragment = fragment;
    }

    @Override public final void onClick(View view)
    {
        this.fragment.onRetry();
    }
}
