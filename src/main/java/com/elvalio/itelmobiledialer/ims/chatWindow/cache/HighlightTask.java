/*
 * Timer task that clears the highlighted key, posts Highlight for its stored index, then cancels
 * and nulls the manager's timer. Its steps match the reset task except for the event posted.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowDispatcher;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowEvent;

import java.util.TimerTask;

final class HighlightTask extends TimerTask
{
    final int index;

    HighlightTask(int index)
    {
        this.index = index;
    }

    @Override public final void run()
    {
        HighlightManager.highlightedKey = null;
        ChatWindowDispatcher.postWithIndex(ChatWindowEvent.Highlight, this.index);
        HighlightManager.timer.cancel();
        HighlightManager.timer = null;
    }
}
