/*
 * Memoizes ChatMessage objects built from cursor rows, indexed by position, in a fixed array of
 * 512 slots. Positions beyond that are rebuilt from the cursor on every call, and clear empties
 * every slot.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.util.DebugLogger;

public final class ChatMessageCache
{
    private static final DebugLogger logger = new DebugLogger("ChatWindow");
    private static final ChatMessage[] messages = new ChatMessage[512];

    public static ChatMessage getMessage(int position, android.database.Cursor cursor)
    {
        if (position < 512)
        {
            // A cached entry is returned without touching the cursor, so after the cursor changes,
            // old entries stay until clear is called.
            ChatMessage message = messages[position];

            if (message == null)
            {
                // If the cursor is null or cannot move to the position, null is returned and
                // nothing is cached, so a later call tries again.
                if (cursor != null && cursor.moveToPosition(position))
                {
                    message = new ChatMessage(cursor);

                    if (position < 512)
                    {
                        messages[position] = message;
                    }
                }
            }

            return message;
        }

        // Positions past the cache size are read from the cursor every time
        if (cursor != null && cursor.moveToPosition(position))
        {
            return new ChatMessage(cursor);
        }
        return null;
    }

    public static void clear()
    {
        for (int i = 0; i < 512; i++)
        {
            messages[i] = null;
        }
    }
}
