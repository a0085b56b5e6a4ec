package com.elvalio.itelmobiledialer.asyncloading;

import android.os.AsyncTask;
import android.util.Log;

import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.service.DialerService;

import java.io.File;

/**
 * Fetches the file that an incoming "file:{{name}}" message names into the received-media
 * folder, under the name DialerService stores for the message. Parameters: file name, user,
 * password, call id of the message, sender. The service hears of progress and the result.
 */
public final class FileLoadTask extends AsyncTask<String, Void, Void> {
    private final DialerService service;

    public FileLoadTask(DialerService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(String... params) {
        String fileName = params[0];
        String callId = params[3];
        File target = ProfileManager.createReceivedMediaFile(DialerService.localFileName(fileName));
        File folder = target.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            Log.e("FileLoadTask", "cannot create " + folder);
            return null;
        }
        Log.i("FileLoadTask", "loading " + fileName + " from " + params[4]);
        new ProfileManager(service).downloadFile(ProfileManager.uploadDownloadUrl, params[1], params[2],
                fileName, target, callId, false, service, service);
        return null;
    }
}
