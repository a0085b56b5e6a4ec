/*
 * Handles the play/pause button of a voice message. With storage permission it may request audio
 * focus, stops for outgoing items, starts the download, and then either opens
 * AudioVisualizationPlayerActivity or hands an AudioPlaybackRequest to AudioPlayerManager. Without
 * the permission it only opens the storage permission dialog.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.MessageTypeChecks;
import com.elvalio.itelmobiledialer.ims.chatWindow.audio.AudioPlaybackRequest;
import com.elvalio.itelmobiledialer.ims.chatWindow.audio.AudioPlayerManager;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.DownloadHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities.AudioVisualizationPlayerActivity;
import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.permissions.checker.StoragePermissionChecker;
import com.elvalio.itelmobiledialer.permissions.PermissionDialogActivity;
import com.elvalio.itelmobiledialer.util.AppContextHolder;

final class VoiceMessagePlayClickListener implements View.OnClickListener {
    final AudioMessageViewHolder audioHolder;
    final ChatMessage message;

    VoiceMessagePlayClickListener(AudioMessageViewHolder audioMessageViewHolder, ChatMessage chatMessage) {
        this.audioHolder = audioMessageViewHolder;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(View v) {
        if (StoragePermissionChecker.getInstance(AppContextHolder.getInstance().getContext())
                .isGranted()) {
            AudioManager am = (AudioManager) AppContextHolder.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);

            // Focus is requested, with the holder as listener, only when other music is already
            // playing.
            if (am.isMusicActive())
                am.requestAudioFocus(audioHolder, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            // Outgoing items stop here, after the focus request and before any download or
            // playback.
            if (MessageTypeChecks.isOutgoingFileItem(message)) {
                return;
            }

            DownloadHelper.getInstance().download(message);

            // Visualization defaults to on when the preference has never been stored.
            boolean visualize = DialerPrefs.getBoolean("VISUALIZATION_OF_VOICE_MESSAGES", true);

            if (visualize) {
                AudioVisualizationPlayerActivity.start(AppContextHolder.getInstance().getContext(), message.filePath, true);
                return;
            }

            // Reached only when visualization is off; the request binds playback to this row's
            // seek bar, play-time text and button.
            AudioPlaybackRequest request = new AudioPlaybackRequest(message.id, message.filePath, audioHolder.seekBar,
                    audioHolder.playDurationView, audioHolder.playPauseButton);

            AudioPlayerManager.getInstance().play(request);
        } else {
            // No listener is passed, so a grant does not start playback by itself and the user has
            // to tap again.
            PermissionDialogActivity.start(PermissionDialogActivity.PermissionType.Storage);
        }
    }
}
