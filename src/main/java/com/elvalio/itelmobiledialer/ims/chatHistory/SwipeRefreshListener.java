package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.content.Context;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh handler for one ChatHistoryFragment.
 */
final class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    final ChatHistoryFragment fragment;
    final SwipeRefreshLayout refreshLayout;
    
    SwipeRefreshListener(ChatHistoryFragment fragment, SwipeRefreshLayout refreshLayout)
    {
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
    }
    
    @Override
    public final void onRefresh()
    {
        // A history request is sent only after FIRST_REQUEST_MADE is set in the "PBXDialer"
        // preferences. Otherwise the refresh indicator stops at once.
        if (fragment.getActivity().getSharedPreferences("PBXDialer", Context.MODE_PRIVATE)
                .getBoolean("FIRST_REQUEST_MADE", false))
        {
            ChatHistoryFragment.requestChatHistory(fragment);
        }
        else
        {
            refreshLayout.setRefreshing(false);
        }
        if (fragment.handler != null)
        {
            // In both branches, the indicator is stopped again 5000 ms later, but only when the
            // fragment has a handler.
            fragment.handler.postDelayed(new RefreshDelayedTask(this), 5000L);
        }
    }
}
