/*
 * Binds a voice-message chat row. The status parts come from StatusMessageViewHolder, then the row
 * shows the total duration, a zero play time and a zero seek position, and a play/pause handler is
 * attached for the bound message. The holder is also the audio-focus listener that
 * VoiceMessagePlayClickListener passes when it requests focus, and it exposes its views to that
 * listener.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.audio.AudioTimeFormatter;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

public final class AudioMessageViewHolder extends StatusMessageViewHolder implements AudioManager.OnAudioFocusChangeListener {
    // package-private for use by VoiceMessagePlayClickListener
    ImageView playPauseButton;
    AppCompatSeekBar seekBar;
    TextView durationView;
    TextView playDurationView;

    public AudioMessageViewHolder(View itemView) {
        super(itemView);

        playPauseButton = itemView.findViewById(R.id.ivPlayPause);
        seekBar = itemView.findViewById(R.id.seekBar);
        durationView = itemView.findViewById(R.id.tvDuration);
        playDurationView = itemView.findViewById(R.id.tvPlayDuration);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public final void bind(ChatMessage message) {
        super.bind(message);

        // Without a file path there is nothing to measure, so a placeholder takes the place of the
        // duration.
        if (message.filePath != null) {
            durationView.setText(AudioTimeFormatter.format(message.filePath));
        } else {
            durationView.setText("--:--");
        }
        playDurationView.setText(ResourceHelper.getString(R.string.playTimeZero));
        // A new listener on every bind keeps a recycled row from acting on the message it showed
        // before.
        playPauseButton.setOnClickListener(new VoiceMessagePlayClickListener(this, message));
        seekBar.setProgress(0);
    }
}
