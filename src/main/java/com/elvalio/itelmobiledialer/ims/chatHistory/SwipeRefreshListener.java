package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.content.Context;
import android.support.library21.custom.SwipeRefreshLayoutBottom;

/**
 * Pull-to-refresh handler for one ChatHistoryFragment.
 */
final class SwipeRefreshListener implements SwipeRefreshLayoutBottom.a
{
    final ChatHistoryFragment fragment;
    final SwipeRefreshLayoutBottom refreshLayout;
    
    SwipeRefreshListener(ChatHistoryFragment fragment, SwipeRefreshLayoutBottom refreshLayout)
    {
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
    }
    
    @Override
    public final void a()
    {
        // A history request is sent only after FIRST_REQUEST_MADE is set in the "PBXDialer"
        // preferences. Otherwise refreshLayout.a() is called at once.
        if (fragment.getActivity().getSharedPreferences("PBXDialer", Context.MODE_PRIVATE)
                .getBoolean("FIRST_REQUEST_MADE", false))
        {
            ChatHistoryFragment.requestChatHistory(fragment);
        }
        else
        {
            refreshLayout.a();
        }
        if (fragment.handler != null)
        {
            // In both branches, refreshLayout.a() is called again 5000 ms later, but only when the
            // fragment has a handler.
            fragment.handler.postDelayed(new RefreshDelayedTask(this), 5000L);
        }
    }
}
