/*
 * Long-pressing a media preview toggles the message in MessageSelection and returns true to
 * consume the press, so no tap follows it.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;

final class MediaLongClickListener implements View.OnLongClickListener {
    final MediaMessageViewHolder holder;
    final ChatMessage message;

    MediaLongClickListener(MediaMessageViewHolder holder, ChatMessage message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final boolean onLongClick(View v) {
        MessageSelection.toggleSelection(message);
        return true;
    }
}
