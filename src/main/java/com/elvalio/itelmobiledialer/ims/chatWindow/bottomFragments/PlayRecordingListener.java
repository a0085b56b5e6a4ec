/*
 * Toggles playback of the fragment's recording file. A click while the fragment is busy does
 * nothing, an empty file is refused and the temp file deleted, and a missing file shows an error.
 * Otherwise a RecordingItem is created once for the path. If that item is already started, the
 * click pauses it. If not, the shared PlaybackPlayer is created when needed, loaded with the file,
 * prepared, moved to the saved position and started. Two timers then drive the UI from that
 * position: ElapsedTimer updates the time label each second and ProgressTimer updates the progress
 * bar every 100 ms.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.io.IOException;

final class PlayRecordingListener implements View.OnClickListener {
    final SoundRecorderFragment fragment;

    PlayRecordingListener(SoundRecorderFragment soundRecorderFragment) {
        this.fragment = soundRecorderFragment;
    }

    @Override
    public final void onClick(View view) {
        if (!fragment.busy) {
            // A zero-length file counts as empty. File.length also returns 0 for a file that does
            // not exist, so a missing path lands here too and not in the error branch below.
            if (fragment.filePath != null && new File(fragment.filePath).length() <= 0) {

                ToastUtil.showMessage("Can not send empty file.");
                Log.w("SoundRecorderFragment", "Can not send empty file.");
                if (fragment.tempFile != null && fragment.tempFile.exists()) {
                    fragment.tempFile.delete();

                }
                return;
            }
            if (fragment.filePath != null) {
                File file = new File(fragment.filePath);
                if (file.exists()) {
                    try {
                        final String filePath = file.getAbsolutePath();
                        Log.i("asif", "filePath: " + filePath);
                        // The item is built once and kept on the fragment, so its started flag and
                        // saved position carry over between clicks until ClearRecordingListener
                        // nulls it.
                        if (fragment.currentRecording == null) {
                            fragment.currentRecording = fragment.new RecordingItem(filePath);
                        }
                        if (fragment.currentRecording != null) {
                            if (fragment.currentRecording.started) {
                                fragment.playButton.setImageResource(fragment.playIconRes);
                                fragment.playbackPlayer.pausePlayback(fragment.currentRecording);
                            } else {
                                if (fragment.playbackPlayer == null) {
                                    fragment.playbackPlayer = fragment.new PlaybackPlayer();
                                }
                                fragment.playButton.setImageResource(fragment.pauseIconRes);
                                SoundRecorderFragment.PlaybackPlayer player = fragment.playbackPlayer;
                                SoundRecorderFragment.RecordingItem recording = fragment.currentRecording;
                                try {
                                    // If the player is still playing another item, that item is
                                    // paused first so it keeps its position before the player is
                                    // pointed at the new one.
                                    if (player.isPlaying()) {
                                        player.pausePlayback(player.recording);
                                    }
                                    player.recording = recording;
                                    player.setDataSource(recording.path);
                                    player.setOnCompletionListener(new PlaybackCompletionListener(player, recording));
                                    player.fragment.playbackPlayer.prepare();
                                    // Resume from the saved position and restart the progress timers
                                    int startPosition = recording.getPosition();
                                    player.fragment.progressBar.setMax((int) recording.durationMillis);
                                    player.fragment.progressBar.setProgress(recording.getPosition());
                                    player.fragment.playbackPlayer.seekTo(startPosition);
                                    player.fragment.playbackPlayer.start();
                                    if (player.fragment.progressTimer != null) {
                                        player.fragment.elapsedTimer.cancel();
                                        player.fragment.progressTimer.cancel();
                                    }
                                    long start = startPosition;
                                    player.fragment.elapsedTimer = new ElapsedTimer(player, recording.durationMillis - start, startPosition).start();
                                    player.fragment.progressTimer = new ProgressTimer(player, recording.durationMillis - start, startPosition, recording).start();
                                    recording.started = true;
                                    recording.fragment.playButton.setImageDrawable(recording.fragment.getResources().getDrawable(recording.fragment.pauseIconRes));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    fragment.playButton.setImageResource(fragment.playIconRes);
                                } catch (ArithmeticException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Asif", "Exception in opening audio file");
                    }
                } else {
                    ToastUtil.showError(ResourceHelper.getString(R.string.file_does_not_exist));
                }
            }
        }
    }
}
