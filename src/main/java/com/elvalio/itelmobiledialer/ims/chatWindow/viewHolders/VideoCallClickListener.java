/*
 * Handles a tap on a call-log row whose call type parsed as video by posting a call request to the
 * chat window dispatcher.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowDispatcher;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowEvent;

final class VideoCallClickListener implements View.OnClickListener {
    final CallMessageViewHolder callHolder;

    VideoCallClickListener(CallMessageViewHolder callMessageViewHolder) {
        this.callHolder = callMessageViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Index 2 is the video case; audio posts 1 and an unparsed type posts 0.
        ChatWindowDispatcher.postWithIndex(ChatWindowEvent.MakeCallWithCheckingPermission, 2);
    }
}
