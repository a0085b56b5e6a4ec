/*
 * A tap on a media preview only requests the Storage permission, handing over a
 * MediaPermissionListener that gets this listener and, through it, the holder and message.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.permissions.PermissionDialogActivity;

final class MediaClickListener implements View.OnClickListener {
    final MediaMessageViewHolder holder;
    final ChatMessage message;

    MediaClickListener(MediaMessageViewHolder holder, ChatMessage message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        PermissionDialogActivity.requestPermission(PermissionDialogActivity.PermissionType.Storage, new MediaPermissionListener(this));
    }
}
