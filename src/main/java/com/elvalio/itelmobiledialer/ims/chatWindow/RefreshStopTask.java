package com.elvalio.itelmobiledialer.ims.chatWindow;

/**
 * This is posted 5000 ms after each refresh and calls setRefreshing(false) on the listener's
 * layout regardless.
 */
final class RefreshStopTask implements Runnable
{
	final ChatRefreshListener refreshListener;

	RefreshStopTask(ChatRefreshListener listener)
	{
		refreshListener = listener;
	}

	@Override
	public final void run()
	{
		this.refreshListener.layout.setRefreshing(false);
	}
}
