package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.GenericFileProvider;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.io.File;

/**
 * Opens the chat window for a number or group, the contact card behind a chat, and the files,
 * places and videos that chat messages point at.
 */
public final class ChatWindowLauncher {
    private ChatWindowLauncher() {
    }

    /**
     * Opens the chat with id (a number, or a group id when isGroup). isSms opens it as an SMS
     * chat, isEncrypted as the secret chat; contactKey, when given, is the search text whose
     * messages the window highlights.
     */
    public static void launch(Context context, String id, boolean isGroup, boolean isSms, boolean isEncrypted,
                              String contactKey) {
        if (context == null || TextUtils.isEmpty(id)) {
            return;
        }
        Intent intent = new Intent(context, ChatWindowActivity.class);
        if (isGroup) {
            intent.putExtra("groupid", id);
        } else {
            intent.putExtra("number", id);
        }
        intent.putExtra("IS_SMS_CHAT", isSms);
        intent.putExtra("is_encrypted", isEncrypted);
        if (contactKey != null) {
            intent.putExtra("contact_key", contactKey);
        }
        start(context, intent);
    }

    public static void launch(Context context, String id, boolean isGroup, boolean isSms, boolean isEncrypted) {
        launch(context, id, isGroup, isSms, isEncrypted, null);
    }

    public static void launchChat(Context context, String id, boolean isGroup, boolean isSms, boolean isEncrypted) {
        launch(context, id, isGroup, isSms, isEncrypted, null);
    }

    public static void openChat(Context context, String id, boolean isGroup, boolean isSms, boolean isEncrypted) {
        launch(context, id, isGroup, isSms, isEncrypted, null);
    }

    /** The plain one-to-one chat with number. */
    public static void openChat(Context context, String number) {
        launch(context, number, false, false, false, null);
    }

    public static void openChat(String number) {
        openChat(AppContextHolder.getInstance().getContext(), number);
    }

    /** The contact card of a one-to-one chat's peer. */
    public static void openChatInfo(Context context, String number) {
        Intent intent = new Intent(context, ShowDetailsActivity.class);
        intent.putExtra("number", number);
        start(context, intent);
    }

    public static void previewImage(String path) {
        com.elvalio.itelmobiledialer.ims.preview.ImagePreviewActivity.start(AppContextHolder.getInstance().getContext(), path);
    }

    public static void previewVideo(String path) {
        view(path, "video/*");
    }

    public static void playVideo(String path) {
        view(path, "video/*");
    }

    /** A local file, or a link such as a map address, in the app that shows it. */
    public static void openPath(String path) {
        view(path, null);
    }

    public static void openDocument(ChatMessage message) {
        view(message.filePath, null);
    }

    private static void view(String path, String type) {
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showToast(ResourceHelper.getString(R.string.please_wait_attachment_is_downloading));
            return;
        }
        Context context = AppContextHolder.getInstance().getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        if (file.exists()) {
            if (type == null) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            Uri uri = GenericFileProvider.getUriForFile(context, context.getPackageName() + ".my.package.name.provider", file);
            intent.setDataAndType(uri, type == null ? "*/*" : type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (path.contains(":")) {
            intent.setData(Uri.parse(path));
        } else {
            ToastUtil.showToast(ResourceHelper.getString(R.string.please_wait_attachment_is_downloading));
            return;
        }
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(ResourceHelper.getString(R.string.no_app_to_open));
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
