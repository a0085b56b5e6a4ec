/*
 * Callback that receives a string to insert as text.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.interfaces;

public interface TextInsertListener {

    void insertText(String text);
}
