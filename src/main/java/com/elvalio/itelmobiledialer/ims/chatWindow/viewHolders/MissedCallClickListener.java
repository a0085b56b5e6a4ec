/*
 * Handles a tap on a call-log row whose call type could not be parsed by posting a call request
 * with index 0 to the chat window dispatcher.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowDispatcher;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowEvent;

final class MissedCallClickListener implements View.OnClickListener {
    final CallMessageViewHolder callHolder;

    MissedCallClickListener(CallMessageViewHolder callMessageViewHolder) {
        this.callHolder = callMessageViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Only the event and the index are posted.
        ChatWindowDispatcher.postWithIndex(ChatWindowEvent.MakeCallWithCheckingPermission, 0);
    }
}
