/*
 * Forwards a recorded audio file to RootActivity.sendAudioFile, passing both the serialized File
 * and its path string from the broadcast; a missing extra arrives there as null.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

final class RecordedFileReceiver extends BroadcastReceiver {
    final RootActivity activity;

    RecordedFileReceiver(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        File file = (File) intent.getSerializableExtra("recorded_file");
        String path = intent.getStringExtra("recorded_file_path");
        RootActivity.sendAudioFile(this.activity, file, path);
    }
}
