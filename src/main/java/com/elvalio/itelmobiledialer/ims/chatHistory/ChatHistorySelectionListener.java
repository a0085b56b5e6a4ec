/*
 * Activity callback for a forward-mode pick: group id or number, plus encryption flag.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

public interface ChatHistorySelectionListener {
    void onItemSelected(String number, boolean isEncrypted);
}
