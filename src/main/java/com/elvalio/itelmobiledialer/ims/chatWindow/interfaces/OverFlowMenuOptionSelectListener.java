/*
 * Callback for an overflow menu choice; its enum holds one option.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.interfaces;

public interface OverFlowMenuOptionSelectListener {

    enum OptionType {
        SEND_SMS_FROM_GROUP
    }

    void onOptionSelected(OptionType optionType);
}
