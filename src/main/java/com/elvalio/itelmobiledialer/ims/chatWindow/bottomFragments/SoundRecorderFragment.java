package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvalio.itelmobiledialer.customview.AudioRecordVisualizerView;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Controllable;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.io.File;

/**
 * Voice-note panel of the chat input: the record button starts and stops recording (at most ten
 * minutes, with a live wave), then the note can be played back, discarded, sent or scheduled.
 */
public final class SoundRecorderFragment extends Fragment {
    private static final String TAG = "SoundRecorderFragment";

    Controllable controller;
    final Handler handler = new Handler();
    final int playIconRes = R.drawable.ic_message_audio_play;
    final int pauseIconRes = R.drawable.ic_message_audio_pause;

    View recordLayout;
    View playbackLayout;
    ImageView recordButton;
    ImageView playButton;
    ProgressBar progressBar;
    TextView timeDisplay;
    TextView recordingTimeText;
    TextView playbackTimeText;
    AudioRecordVisualizerView waveformView;

    MediaRecorder recorder;
    RecordingTimer recordingTimer;
    CountDownTimer progressTimer;
    CountDownTimer elapsedTimer;
    PlaybackPlayer playbackPlayer;
    RecordingItem currentRecording;
    /** True while the recorder is being started or stopped. */
    boolean busy;
    File tempFile;
    String filePath;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Controllable) {
            controller = (Controllable) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sound_recorder_fragment, container, false);
        recordLayout = view.findViewById(R.id.recordLayout);
        playbackLayout = view.findViewById(R.id.playbackLayout);
        recordButton = (ImageView) view.findViewById(R.id.ivRecord);
        playButton = (ImageView) view.findViewById(R.id.ivPlay);
        progressBar = (ProgressBar) view.findViewById(R.id.pbPlayback);
        timeDisplay = (TextView) view.findViewById(R.id.tvTimeDisplay);
        recordingTimeText = (TextView) view.findViewById(R.id.tvRecordingTime);
        playbackTimeText = (TextView) view.findViewById(R.id.tvPlaybackTime);
        waveformView = (AudioRecordVisualizerView) view.findViewById(R.id.waveform);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    resetRecording();
                }
            }
        });
        playButton.setOnClickListener(new PlayRecordingListener(this));
        view.findViewById(R.id.ivClear).setOnClickListener(new ClearRecordingListener(this));
        view.findViewById(R.id.ivSend).setOnClickListener(new SendRecordingListener(this));
        view.findViewById(R.id.ivSchedule).setOnClickListener(new ScheduleSendListener(this));
        playbackLayout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recorder != null) {
            resetRecording();
        }
        new ClearRecordingListener(this).onClick(null);
    }

    /** Records the microphone to a new file in the cache folder. */
    void startRecording() {
        if (busy) {
            return;
        }
        busy = true;
        tempFile = new File(getActivity().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        filePath = null;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(tempFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordButton.setImageResource(R.drawable.ic_stop_record);
            recordingTimer = new RecordingTimer(this);
            recordingTimer.start();
        } catch (Exception e) {
            Log.e(TAG, "recording failed", e);
            releaseRecorder();
            ToastUtil.showError(e.getMessage() == null ? "Recording failed" : e.getMessage());
        }
        busy = false;
    }

    /** Ends the recording under way; the note is offered for playback and sending. */
    void resetRecording() {
        busy = true;
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
        if (recorder != null) {
            try {
                recorder.stop();
                filePath = tempFile.getAbsolutePath();
            } catch (RuntimeException e) {
                // stopped before any sound was written: nothing to keep
                Log.e(TAG, "empty recording", e);
                tempFile.delete();
            }
            releaseRecorder();
        }
        recordButton.setImageResource(R.drawable.ic_record);
        waveformView.setAmplitude(0);
        if (filePath != null) {
            recordLayout.setVisibility(View.GONE);
            playbackLayout.setVisibility(View.VISIBLE);
            playbackTimeText.setText(recordingTimeText.getText());
        }
        recordingTimeText.setText("00:00");
        busy = false;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /** The recorded note: its length and the position playback paused at. */
    final class RecordingItem {
        final SoundRecorderFragment fragment = SoundRecorderFragment.this;
        final String path;
        final long durationMillis;
        int position;
        boolean started;

        RecordingItem(String path) {
            this.path = path;
            long duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                Log.w(TAG, "no duration for " + path);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            durationMillis = duration;
        }

        int getPosition() {
            return position;
        }

        /** Not playing: the play icon shows again. */
        void resetState() {
            started = false;
            playButton.setImageResource(playIconRes);
        }
    }

    /** Plays the note back; pausing keeps the position in the item. */
    final class PlaybackPlayer extends MediaPlayer {
        final SoundRecorderFragment fragment = SoundRecorderFragment.this;
        RecordingItem recording;

        void pausePlayback(RecordingItem item) {
            if (isPlaying()) {
                pause();
            }
            item.position = getCurrentPosition();
            item.started = false;
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            if (elapsedTimer != null) {
                elapsedTimer.cancel();
            }
        }
    }
}
