/*
 * Timer task that ends a highlight. It clears the highlighted key so isHighlight returns false,
 * posts UnHighlight for the stored index, then cancels and nulls the manager's timer so the next
 * highlight starts fresh.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowDispatcher;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowEvent;

import java.util.TimerTask;

final class HighlightResetTask extends TimerTask
{
    final int index;

    HighlightResetTask(int index)
    {
        this.index = index;
    }

    @Override public final void run()
    {
        HighlightManager.highlightedKey = null;
        ChatWindowDispatcher.postWithIndex(ChatWindowEvent.UnHighlight, this.index);
        HighlightManager.timer.cancel();
        HighlightManager.timer = null;
    }
}
