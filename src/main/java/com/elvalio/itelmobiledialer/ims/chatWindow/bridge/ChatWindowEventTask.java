/*
 * A Runnable, queued on the UI thread, that hands one plain event to the dispatcher's current
 * listener. It does nothing if the listener was cleared in the meantime.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bridge;

final class ChatWindowEventTask implements Runnable
{
    final ChatWindowEvent event;

    ChatWindowEventTask(ChatWindowEvent event)
    {
        this.event = event;
    }

    @Override public final void run()
    {
        if (ChatWindowDispatcher.listener != null)
        {
            ChatWindowDispatcher.listener.onEvent(this.event);
        }
    }
}
