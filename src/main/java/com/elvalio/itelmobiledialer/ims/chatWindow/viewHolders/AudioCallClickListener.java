/*
 * Handles a tap on a call-log row whose call type parsed as audio by posting a call request to the
 * chat window dispatcher.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowDispatcher;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowEvent;

final class AudioCallClickListener implements View.OnClickListener {
    final CallMessageViewHolder callHolder;

    AudioCallClickListener(CallMessageViewHolder callMessageViewHolder) {
        this.callHolder = callMessageViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Index 1 is the audio case, next to 0 for an unparsed type and 2 for video; only the
        // event and the index are posted.
        ChatWindowDispatcher.postWithIndex(ChatWindowEvent.MakeCallWithCheckingPermission, 1);
    }
}
