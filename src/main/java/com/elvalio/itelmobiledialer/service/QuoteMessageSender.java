/*
 * Sends a quote reply. It looks up the quoted message by its ocid in the group or single table,
 * cuts text to 50 characters, chooses whose name the quote carries, and sends everything through
 * SipProvider.sendAttachmentMessage. setSender must be called before sendQuotedMessage. The shared
 * instance is created on the first getInstance call.
 */
package com.elvalio.itelmobiledialer.service;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.mimeType.MimeType;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

public final class QuoteMessageSender {

    private static QuoteMessageSender instance;
    private DebugLogger quoteLog;
    private SipProvider sender;
    
    public static QuoteMessageSender getInstance() {
    	if (instance == null) {
    		instance = new QuoteMessageSender();
    	}
        return instance;
    }
    
    public QuoteMessageSender() {
        quoteLog = new DebugLogger("messageQuote");
    }
    
    final void setSender(SipProvider provider) {
         sender =  provider;
    }
    
    /**
     * strings must hold at least four elements, with index 2 being "1" when the group flag is
     * wanted. Fewer elements, a null element, or a lookup failure throws an exception that is
     * caught and logged at the end, so nothing is sent.
     */
    final void sendQuotedMessage(String [] strings, boolean isGroup) {
        try {
            String msgReceiver = strings[0];  // MobileNo or GroupId
            String quoteOwner = strings[1];  //reply target
            boolean isGroupUserWant = false;
            if (strings[2].equals("1")) {
                isGroupUserWant = true;
            }
            String quotedOcid = strings[3];
            String quotedSender;
            String quotedMessage;
            Cursor cursor;
            if(isGroup) {
                cursor = DatabaseManager.GroupMessageRepository.GroupMessageQueries.queryGroupMessages(quotedOcid);
            } else {
                cursor = DatabaseManager.MessageRepository.ConversationQueries.queryConversation(quotedOcid);
            }
            quoteLog.log("sendSingleQuoteMessage read message to quote by ocid");
            quoteLog.log(cursor);
            if (cursor != null && cursor.moveToFirst()) {
                ChatMessage message;
                try {
                    // The cursor is closed in finally, so it is released even if ChatMessage
                    // construction throws.
                    message = new ChatMessage(cursor);
                } finally {
                    cursor.close();
                }
                if (message.mimeType == MimeType.Text) {
                    // Only text is shortened: an 80-character message becomes its first 50
                    // characters, while non-text content is passed whole.
                    if (message.content.length() > 50) {
                        quotedMessage = message.content.substring(0, 50);
                    }
                    else {
                        quotedMessage = message.content;
                    }
                }
                else {
                    quotedMessage = message.content;
                }
                // messages sent by this user are quoted under the own username
                if (message.direction == 0) {
                    quotedSender = UserSession.getUsername();
                }
                else {
                    quotedSender = message.number;
                }
                // The group flag goes out as 1 or 0, and the quoted text is wrapped in a
                // ByteArray.
                sender.sendAttachmentMessage(msgReceiver, quoteOwner, isGroup, null, isGroupUserWant ? 1 : 0, new ByteArray(quotedMessage), quotedSender, quotedOcid, "");
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            quoteLog.log(e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}
