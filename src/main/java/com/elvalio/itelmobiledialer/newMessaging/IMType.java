/*
 * Enumerates message kinds: regular, edited, and the future variants for plain, file and edited
 * sends.
 */
package com.elvalio.itelmobiledialer.newMessaging;

public enum IMType {
    RegularMessage,
    EditMessage,
    FutureMessage,
    FutureFileMessage,
    FutureEditMessage;
}
