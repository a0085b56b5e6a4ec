package com.elvalio.itelmobiledialer.ims.chatWindow.helper;

import com.elvalio.itelmobiledialer.ims.chatWindow.group.Group;

/**
 * The chat the window shows, set by ChatWindowActivity when a chat opens and read by its menus,
 * loaders, row binders and senders.
 */
public final class ChatHelperConstants {
    /** Number or group id of the open chat. */
    public static volatile String chatId;
    /** Same as chatId: the id the menus open chats and share with. */
    public static volatile String currentNumber;
    /** Same as chatId: the id rows and deletes are keyed by. */
    public static volatile String currentChatId;
    /** The peer of a one-to-one chat (SMS goes to this number). */
    public static volatile String peerNumber;
    /** The open group, null in a one-to-one chat. */
    public static volatile Group group;
    /** Same as group. */
    public static volatile Group currentGroup;

    private ChatHelperConstants() {
    }
}
