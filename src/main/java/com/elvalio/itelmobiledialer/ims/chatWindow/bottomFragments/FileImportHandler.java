/*
 * Takes the "file_path" string from an incoming message's Bundle and passes it to
 * fragment.onFileImported on this handler's thread.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class FileImportHandler extends Handler {

    final DriveFragment fragment;

    FileImportHandler(DriveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message message) {
        // The path stays "" when the message or its data is null. Bundle.getString returns null
        // when the key is absent, so onFileImported can receive "" or null.
        String l_filepath = "";
        if (message != null) {
            if (message.getData() != null) {
                l_filepath = message.getData().getString("file_path");
            }
        }
        Log.e("fileimport", " called path: " + l_filepath);
        fragment.onFileImported(l_filepath);
        super.handleMessage(message);

    }

}
