/*
 * A Runnable that passes an event together with a chat message to the dispatcher's listener when
 * it runs on the UI thread. Because the listener is read only at run time, clearing it first drops
 * the event.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bridge;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;

final class ChatWindowMessageEventTask implements Runnable
{
    final ChatWindowEvent event;
    final ChatMessage message;

    ChatWindowMessageEventTask(ChatWindowEvent event, ChatMessage message)
    {
        this.event = event;
        this.message = message;
    }

    @Override public final void run()
    {
        if (ChatWindowDispatcher.listener != null)
        {
            ChatWindowDispatcher.listener.onEventWithMessage(this.event, this.message);
        }
    }
}
