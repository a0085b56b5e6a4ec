/*
 * Holds a snapshot of one cursor row, read by column name when the object is built. The fields are
 * package-private, so the click listeners read them directly. The caches build these objects after
 * moving the cursor, because the constructor reads whatever row is current.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.database.Cursor;

public final class ChatHistoryItem
{
    String number;
    String name;
    String messageContent;
    int messageType;
    long date;
    int broadCastId;
    int id;
    String groupId;
    int deliveryStatus;
    /**
     * Derived in the constructor from groupId and never read from a column of its own.
     */
    boolean isGroupChat = false;
    boolean isEncrypted = false;
    String contactKey;
    int unreadCount = 0;
    
    /**
     * The caller must position the cursor first; the constructor reads the current row and does
     * not move it.
     */
    public ChatHistoryItem(Cursor cursor)
    {
        number = cursor.getString(
                ColumnIndexHelper.getColumnIndex(cursor, "number"));
        name = cursor.getString(
                ColumnIndexHelper.getColumnIndex(cursor, "name"));
        messageContent = cursor.getString(
                ColumnIndexHelper.getColumnIndex(cursor, "messagecontent"));
        messageType = cursor.getInt(
                ColumnIndexHelper.getColumnIndex(cursor, "messagetype"));
        date = cursor.getLong(ColumnIndexHelper.getColumnIndex(cursor, "date"));
        broadCastId = cursor.getInt(
                ColumnIndexHelper.getColumnIndex(cursor, "broadcast_id"));
        id = cursor.getInt(ColumnIndexHelper.getColumnIndex(cursor, "_id"));
        groupId = cursor.getString(
                ColumnIndexHelper.getColumnIndex(cursor, "groupid"));
        deliveryStatus = cursor.getInt(
                ColumnIndexHelper.getColumnIndex(cursor, "deliverystatus"));
        
        // Any non-null groupId marks the row as a group chat, so a null column value leaves it
        // false.
        isGroupChat = groupId != null;
        // Only a stored value of exactly 1 counts as encrypted. A value of 0, 2 or any other
        // number reads as false.
        isEncrypted = cursor.getInt(cursor.getColumnIndex("is_encrypted")) == 1;
        unreadCount = cursor
                .getInt(ColumnIndexHelper.getColumnIndex(cursor, "unread"));
    }
    
    public final String getNumber()
    {
        return number;
    }
    
    public final int getMessageType()
    {
        return messageType;
    }
    
    public final int getBroadCastId()
    {
        return broadCastId;
    }
    
    public final String getGroupId()
    {
        return groupId;
    }
    
    public final boolean isEncrypted()
    {
        return isEncrypted;
    }
    
    /**
     * name is not included in the output.
     */
    @Override
    public final String toString()
    {
        return "ChatHistoryItem{" +
                "number='" + number + '\'' +
                ", content='" + messageContent + '\'' +
                ", messageType=" + messageType +
                ", date=" + date +
                ", broadCastId=" + broadCastId +
                ", id=" + id +
                ", groupId='" + groupId + '\'' +
                ", deliveryStatus=" + deliveryStatus +
                ", isGroupChat=" + isGroupChat +
                ", isEncrypted=" + isEncrypted +
                ", unreadCount=" + unreadCount +
                '}';
    }
    
    /**
     * Looks up the column index by name on every call, straight through Cursor.getColumnIndex.
     */
    public final static class ColumnIndexHelper
    {
        private static androidx.collection.ArrayMap<String, Integer> columnIndexCache = new androidx.collection.ArrayMap<>();
        
        public final static int getColumnIndex(Cursor cursor, String column)
        {
            return cursor.getColumnIndex(column);
        }
    }
}
