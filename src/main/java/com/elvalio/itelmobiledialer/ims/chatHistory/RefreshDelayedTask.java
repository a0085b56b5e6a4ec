/*
 * Stops the swipe-refresh indicator of the listener it holds; SwipeRefreshListener posts it 5000
 * ms after a refresh.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

final class RefreshDelayedTask implements Runnable
{
    final SwipeRefreshListener listener;
    
    RefreshDelayedTask(SwipeRefreshListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public final void run()
    {
        listener.refreshLayout.setRefreshing(false);
    }
}
