/*
 * Static cache of parsed ChatHistoryItem objects for the group list, shared process-wide and
 * separate from the other caches.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.database.Cursor;

import androidx.annotation.Nullable;

// Caches parsed items by cursor position; positions beyond the cache are parsed each time.
public final class GroupChatItemCache {
    /**
     * The first 512 rows are kept once parsed. They are not refreshed when the cursor changes,
     * only emptied by clear().
     */
    private static final ChatHistoryItem[] items = new ChatHistoryItem[512];

    /**
     * For example, position 3 is parsed once, while position 700 is parsed from the cursor on each
     * call. A null cursor yields only what is already cached. Negative positions throw.
     */
    @Nullable
    public static ChatHistoryItem getItem(int position, @Nullable Cursor cursor) {
        if (position < items.length) {
            ChatHistoryItem item = items[position];
            if (item == null && cursor != null && cursor.moveToPosition(position)) {
                item = new ChatHistoryItem(cursor);
                if (position < items.length) {
                    items[position] = item;
                }
            }
            return item;
        } else {
            if (cursor != null && cursor.moveToPosition(position)) {
                return new ChatHistoryItem(cursor);
            } else {
                return null;
            }
        }
    }

    /**
     * Sets every slot to null so the next reads rebuild their items.
     */
    public static void clear() {
        for (int i = 0; i < items.length; i++) {
            items[i] = null;
        }
    }

}
