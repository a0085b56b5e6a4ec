/*
 * Chat window callbacks in plain, indexed and message-carrying forms; the dispatcher invokes them
 * on the UI thread.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bridge;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;

public interface ChatWindowListener
{
    void onEventWithIndex(ChatWindowEvent event, int index);

    void onEventWithMessage(ChatWindowEvent event, ChatMessage message);

    void onEvent(ChatWindowEvent event);
}
