package com.elvalio.itelmobiledialer.ims.chatWindow.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.util.AppContextHolder;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Fetches the attachment of a received file message when the user opens it and its local file is
 * missing or empty, e.g. after an earlier download failed. The file goes to the message's own
 * path; the row's status becomes 200 on success and 404 on failure, and progress is broadcast as
 * for the service's downloads. A download already running for a message is not started again.
 */
public final class DownloadHelper {
    private static DownloadHelper instance;
    private final Set<String> running = new HashSet<>();

    public static synchronized DownloadHelper getInstance() {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    public void download(ChatMessage message) {
        // Only received rows (direction 1) are fetched from the server.
        if (message == null || message.direction != 1 || TextUtils.isEmpty(message.filePath)) {
            return;
        }
        File target = new File(message.filePath);
        if (target.exists() && target.length() > 0) {
            return;
        }
        String fileName = CallTypeParser.extractFileId(message.content);
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(message.messageId)) {
            return;
        }
        synchronized (running) {
            if (!running.add(message.messageId)) {
                return;
            }
        }
        Context context = AppContextHolder.getInstance().getContext();
        Listener listener = new Listener(context);
        new ProfileManager(context).downloadFile(ProfileManager.uploadDownloadUrl, UserSession.getUsername(),
                UserSession.getPassword(), fileName, target, message.messageId, !TextUtils.isEmpty(message.groupId),
                listener, listener);
    }

    private final class Listener implements ProfileManager.DownloadCallback, ProfileManager.ProgressListener {
        private final Context context;

        Listener(Context context) {
            this.context = context;
        }

        @Override
        public void onDownloadFinished(String callID, Boolean isSuccessful, boolean isGroupChat) {
            synchronized (running) {
                running.remove(callID);
            }
            int status = Boolean.TRUE.equals(isSuccessful) ? 200 : 404;
            if (isGroupChat) {
                DataHelper.getInstance(context).updateGroupFileStatus(callID, status);
            } else {
                DataHelper.getInstance(context).updateFileStatus(callID, status);
            }
        }

        @Override
        public void onComplete(String callID, String progress) {
            Intent intent = new Intent("com.elvalio.itelmobiledialer.progressintent");
            intent.putExtra("CALLER_ID", callID);
            intent.putExtra("PROGRESS", progress);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
