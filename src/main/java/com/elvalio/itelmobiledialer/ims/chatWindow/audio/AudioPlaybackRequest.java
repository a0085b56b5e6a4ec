package com.elvalio.itelmobiledialer.ims.chatWindow.audio;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * One voice message to play inline: its row id and file, and the row's seek bar, elapsed-time
 * text and play/pause button that playback drives.
 */
public final class AudioPlaybackRequest {
    final int messageId;
    final String filePath;
    final AppCompatSeekBar seekBar;
    final TextView elapsedView;
    final ImageView playPauseButton;

    public AudioPlaybackRequest(int messageId, String filePath, AppCompatSeekBar seekBar, TextView elapsedView,
                                ImageView playPauseButton) {
        this.messageId = messageId;
        this.filePath = filePath;
        this.seekBar = seekBar;
        this.elapsedView = elapsedView;
        this.playPauseButton = playPauseButton;
    }
}
