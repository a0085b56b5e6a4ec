package com.elvalio.itelmobiledialer.ims.chatWindow.helper;

/**
 * Kind of call a call row in a chat stands for.
 */
public enum CallType {
    AUDIO, VIDEO
}
