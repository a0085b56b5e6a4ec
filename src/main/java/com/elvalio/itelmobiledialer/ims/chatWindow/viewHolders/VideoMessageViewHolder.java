/*
 * Adds play-button visibility to the media bubble: it is shown for Video messages and hidden
 * otherwise, after the parent has bound and tinted the preview.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.mimeType.MimeType;
import com.elvalio.pbxdialer.R;

public final class VideoMessageViewHolder extends MediaMessageViewHolder {
    private ImageView playButton;

    public VideoMessageViewHolder(View itemView) {
        super(itemView);
        // Same id as the parent's playButtonIcon, so both fields refer to one view.
        playButton = (ImageView) itemView.findViewById(R.id.ivPlayButton);
    }

    @Override
    public final void bind(ChatMessage chatMessage) {
        super.bind(chatMessage);

        if (chatMessage.mimeType == MimeType.Video) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
    }
}
