package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class ChatRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
	final SwipeRefreshLayout layout;
	final ChatWindowActivity activity;

	ChatRefreshListener(ChatWindowActivity activityRef, SwipeRefreshLayout layout)
	{
		activity = activityRef;
		this.layout = layout;
	}

	@Override
	public final void onRefresh()
	{
		// Older messages load only once FIRST_REQUEST_MADE is set; otherwise the layout stops
		// refreshing at once.
		if (activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getBoolean("FIRST_REQUEST_MADE", false)) activity.loadMoreMessages();
		else layout.setRefreshing(false);

		// stop the refresh indicator after a timeout
		if (activity.handler != null) activity.handler.postDelayed(new RefreshStopTask(this), 5000L);
	}
}
