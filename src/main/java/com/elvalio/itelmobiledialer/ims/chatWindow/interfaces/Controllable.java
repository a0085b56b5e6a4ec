/*
 * Receives a request, one of seven fixed kinds, for the chat window to act on.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.interfaces;

public interface Controllable {

    enum RequestType {
        HideBottomFragments, ShowEmojiKeyboard, ShowGif, ShowStickers, ShowLocation, OpenOptionMenu, ExitQuoteMode
    }

    void handleRequest(RequestType requestType);
}
