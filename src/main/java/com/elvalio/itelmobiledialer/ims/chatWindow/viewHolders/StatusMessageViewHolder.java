/*
 * Binds the retry button and transfer progress views shared by media and contact bubbles, on top
 * of the base chat bubble. GIF, sticker, location and location-request messages hide all three
 * views and get no retry listener. For the rest, retry visibility follows direction, statusCode
 * and whether the local file exists, and the progress views follow file-item status.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.MessageTypeChecks;
import com.elvalio.itelmobiledialer.ims.transfer.ProgressViewRegistry;
import com.elvalio.pbxdialer.R;

import java.io.File;

public class StatusMessageViewHolder extends ChatMessageViewHolder {
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Package-private so RetryClickListener can hide it on tap.
     */
    ImageView retryButton;

    StatusMessageViewHolder(View itemView) {
        super(itemView);

        progressBar = (ProgressBar) itemView.findViewById(R.id.pb);
        progressText = (TextView) itemView.findViewById(R.id.tvProgress);
        retryButton = (ImageView) itemView.findViewById(R.id.ivRetry);
    }

    @Override
    public void bind(ChatMessage message) {
        super.bind(message);

        switch (message.mimeType) {
            case GIF:
            case Sticker:
            case Location:
            case LocationRequest:
                retryButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                return;
        }

        retryButton.setOnClickListener(new RetryClickListener(this, message));
        // Reset to GONE first, so a recycled holder never keeps a button from its previous
        // message.
        retryButton.setVisibility(View.GONE);

        // Retry cases, for example: direction 1 with status 404; direction 1 items that are not
        // outgoing file items and whose file is missing; direction 0 incoming file items only with
        // status 404; other direction 0 items whose file is missing.
        if (message.direction == 1 && message.statusCode == 404) {
            retryButton.setVisibility(View.VISIBLE);
        } else if (message.direction == 1) {
            if (!MessageTypeChecks.isOutgoingFileItem(message) && !(new File(message.filePath).exists())) {
                retryButton.setVisibility(View.VISIBLE);
            }
        } else if (message.direction == 0) {
            if (MessageTypeChecks.isIncomingFileItem(message)) {
                if (message.statusCode == 404) {
                    retryButton.setVisibility(View.VISIBLE);
                }
            } else if (!(new File(message.filePath).exists())) {
                retryButton.setVisibility(View.VISIBLE);
            }
        } else {
            retryButton.setVisibility(View.GONE);
        }

        // Progress shows for every file item with direction 1, and for other file items only at
        // status 100; statuses 200, 404 or any other value hide it, as do non-file items.
        if (MessageTypeChecks.isFileItem(message)) {
            if (message.direction == 1) {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                ProgressViewRegistry.showPercent(progressText, message.address);
            } else if (message.statusCode == 200 || message.statusCode == 404) {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            } else if (message.statusCode == 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                ProgressViewRegistry.showPercent(progressText, message.address);
            } else {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }
}
