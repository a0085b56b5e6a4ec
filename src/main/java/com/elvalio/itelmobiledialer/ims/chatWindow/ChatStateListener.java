/*
 * Refreshes the chat window after the message selection changes. While any message is selected,
 * the selection toolbar replaces the normal toolbar and its contents are updated. Otherwise the
 * normal toolbar returns.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Refreshable;

final class ChatStateListener implements Refreshable {
    final ChatWindowActivity activity;

    ChatStateListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void refresh() {
        if (MessageSelection.hasSelection) {
            activity.toolbarHolder.setVisibility(View.GONE);
            activity.selectionToolbarHolder.setVisibility(View.VISIBLE);
            activity.updateSelectionToolbar();

        } else {
            activity.toolbarHolder.setVisibility(View.VISIBLE);
            activity.selectionToolbarHolder.setVisibility(View.GONE);

        }
        // Both the message adapter and the scheduled-message adapter are redrawn on every refresh,
        // whether or not anything is selected.
        activity.messageAdapter.notifyDataSetChanged();
        activity.futureMessageAdapter.notifyDataSetChanged();
    }
}
