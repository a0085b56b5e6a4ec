/*
 * Static predicates that classify chat content by fixed text markers. Raw strings are matched by
 * prefix and closing braces. ChatMessage items are matched by a content marker or type 1000, plus
 * a direction of 1 or 0.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

public final class MessageTypeChecks
{
	/**
	 * Accepts either of two prefixes, and both need the triple-brace ending.
	 */
	public static boolean isFileMessage(String message) {return (message.startsWith("sendFILE:{{{") && message.endsWith("}}}")) || (message.startsWith("senderSendFILESender:{{{") && message.endsWith("}}}"));}
	public static boolean isAnimatedGifMessage(String message) {return message.startsWith("animated_gif:{{") && message.endsWith("}}");}
	public static boolean isStickerMessage(String message) {return message.startsWith("sticker:{{") && message.endsWith("}}");}
	public static boolean isStickerFileMessage(String message) {return message.startsWith("sticker_file{{") && message.endsWith("}}");}
	public static boolean isMissedCallMessage(String message) {return message.startsWith("MISSED_CALL:{{{") && message.endsWith("}}}");}

	/**
	 * Only the "senderSendFILESender" prefix counts here. A "sendFILE:" item matches only when its
	 * type is 1000.
	 */
	public static boolean isFileItem(ChatMessage item) {return (item.content.startsWith("senderSendFILESender:{{{") && item.content.endsWith("}}}")) || item.type == 1000;}
	public static boolean isOutgoingFileItem(ChatMessage item) {return (item.content.startsWith("senderSendFILESender:{{{") && item.content.endsWith("}}}") && item.direction == 1) || (item.type == 1000 && item.direction == 1);}
	public static boolean isIncomingFileItem(ChatMessage item) {return (item.content.startsWith("senderSendFILESender:{{{") && item.content.endsWith("}}}") && item.direction == 0) || (item.type == 1000 && item.direction == 0);}
}
