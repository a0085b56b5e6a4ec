/*
 * Highlights a chat message by key for one second. It finds the message's list position in a
 * key-to-position map, posts Highlight with that index, and schedules a reset task that clears the
 * key and posts UnHighlight. A new highlight cancels any pending timer first, so only the latest
 * reset runs. The map is filled by updateIndex from the message cursor. An unknown key is still
 * stored as highlighted, but it posts no event and schedules no reset.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowDispatcher;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowEvent;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;

import java.util.HashMap;
import java.util.Timer;

public final class HighlightManager
{
    /**
     * Non-null only while a reset is pending; the task that fires nulls it.
     */
    static Timer timer;
    static String highlightedKey;
    private static HashMap<String, Integer> positions = new HashMap<>();

    public static void highLightMessage(String key)
    {
        if (key == null)
        {
            return;
        }
        highlightedKey = key;

        if (timer == null)
        {
            int index = indexOfKey(key);

            if (index != -1)
            {
                ChatWindowDispatcher.postWithIndex(ChatWindowEvent.Highlight, index);
                timer = new Timer();
                timer.schedule(new HighlightResetTask(index), 1000L);
            }
        }
        else
        {
            // Cancelling drops the earlier reset, so UnHighlight for the earlier index is never
            // posted.
            timer.cancel();
            timer = null;
            int index = indexOfKey(key);

            if (index != -1)
            {
                ChatWindowDispatcher.postWithIndex(ChatWindowEvent.Highlight, index);
                timer = new Timer();
                timer.schedule(new HighlightResetTask(index), 1000L);
            }
        }
    }

    public static boolean isHighlight(String key)
    {
        return highlightedKey != null && highlightedKey.equals(key);
    }

    private static int indexOfKey(String key)
    {
        if (positions.containsKey(key))
        {
            return positions.get(key);
        }
        return -1;
    }

    public static void updateIndex(Cursor cursor)
    {
        boolean hasHeader = ActivityTracker.hasHeaderRow;
        // Shift list positions by one when an extra row precedes the messages
        int offset = hasHeader ? 1 : 0;
        int count = 0;

        if (cursor != null)
        {
            count = cursor.getCount();
        }

        // Any growth of the cursor beyond the map size rebuilds the whole map; for example, with a
        // header row and 10 rows, the keys map to positions 1 to 10. A cursor that shrinks or
        // keeps its size leaves the map untouched.
        if (count > positions.size())
        {
            positions.clear();

            for (int i = 0; i < count; i++)
            {
                if (cursor.moveToPosition(i))
                {
                    // Messages are read through the large cache, so positions below 2048 are also
                    // stored there.
                    ChatMessage message = LargeChatMessageCache.getMessage(i, cursor);

                    if (message != null)
                    {
                        positions.put(message.messageId, i + offset);
                    }
                }
            }
        }
        else if (count == positions.size() + 1)
        {
            int size = positions.size();

            if (cursor != null && cursor.moveToPosition(size))
            {
                ChatMessage message = LargeChatMessageCache.getMessage(size, cursor);

                if (message != null)
                {
                    positions.put(message.messageId, size + offset);
                }
            }
        }
    }
}
