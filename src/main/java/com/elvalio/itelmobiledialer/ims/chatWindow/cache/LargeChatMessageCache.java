/*
 * Memoizes ChatMessage objects built from cursor rows, indexed by position, in a fixed array of
 * 2048 slots. Positions beyond that are rebuilt from the cursor on every call, and clear empties
 * every slot.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.util.DebugLogger;

public final class LargeChatMessageCache
{
    private static final DebugLogger logger = new DebugLogger("ChatWindow");
    /**
     * Public, so other code can read or overwrite slots directly; getMessage fills slots lazily as
     * positions are requested.
     */
    public static final ChatMessage[] messages = new ChatMessage[2048];

    public static ChatMessage getMessage(int position, android.database.Cursor cursor)
    {
        if (position < 2048)
        {
            ChatMessage message = messages[position];

            if (message == null)
            {
                // A null cursor or a failed move returns null and caches nothing, so a later call
                // tries the position again.
                if (cursor != null && cursor.moveToPosition(position))
                {
                    message = new ChatMessage(cursor);

                    if (position < 2048)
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
        for (int i = 0; i < 2048; i++)
        {
            messages[i] = null;
        }
    }
}
