/*
 * Holds a single static chat window listener and delivers events to it on its UI thread. Each post
 * method wraps the event, plus an optional index or message, in a Runnable queued through
 * runOnUiThread. The task reads the static listener again when it runs, so clearing the listener
 * in between drops the event.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bridge;

import androidx.appcompat.app.AppCompatActivity;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;

public final class ChatWindowDispatcher
{
    /**
     * Only one listener is kept; setListener replaces any previous one.
     */
    static ChatWindowListener listener;

    public static void setListener(ChatWindowListener listener)
    {
        ChatWindowDispatcher.listener = listener;
    }

    public static void post(ChatWindowEvent event)
    {
        ChatWindowListener current = listener;
        // A listener that is not an AppCompatActivity receives nothing, because delivery depends
        // on its runOnUiThread.
        if (current != null && current instanceof AppCompatActivity)
        {
            ((AppCompatActivity) current).runOnUiThread(new ChatWindowEventTask(event));
        }
    }

    public static void clearListener()
    {
        listener = null;
    }

    public static void postWithIndex(ChatWindowEvent event, int index)
    {
        ChatWindowListener current = listener;
        if (current != null && current instanceof AppCompatActivity)
        {
            ((AppCompatActivity) current).runOnUiThread(new ChatWindowIndexEventTask(event, index));
        }
    }

    public static void postWithMessage(ChatWindowEvent event, ChatMessage message)
    {
        ChatWindowListener current = listener;
        if (current != null && current instanceof AppCompatActivity)
        {
            ((AppCompatActivity) current).runOnUiThread(new ChatWindowMessageEventTask(event, message));
        }
    }
}
