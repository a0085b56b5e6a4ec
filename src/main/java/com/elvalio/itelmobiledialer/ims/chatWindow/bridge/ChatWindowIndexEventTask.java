/*
 * A Runnable that delivers an event with a list index, such as a highlight position, to the
 * listener read at run time. Delivery is skipped if no listener is set.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bridge;

final class ChatWindowIndexEventTask implements Runnable
{
    final ChatWindowEvent event;
    final int index;

    ChatWindowIndexEventTask(ChatWindowEvent event, int index)
    {
        this.event = event;
        this.index = index;
    }

    @Override public final void run()
    {
        if (ChatWindowDispatcher.listener != null)
        {
            ChatWindowDispatcher.listener.onEventWithIndex(this.event, this.index);
        }
    }
}
