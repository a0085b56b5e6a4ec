package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.app.Activity;

import com.elvalio.itelmobiledialer.ims.chatWindow.helper.CallTypeParser;
import com.elvalio.itelmobiledialer.ims.mimeType.MimeType;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

/**
 * Opens a selected message from the chat window's edit action: a file message in the app that
 * shows it, a text message in the input for editing.
 */
public final class MessageOpener {
    private MessageOpener() {
    }

    public static void openFile(Activity activity, ChatMessage message) {
        if (message.mimeType == MimeType.Location) {
            ChatWindowLauncher.openPath(CallTypeParser.getLocation(message.content));
        } else {
            ChatWindowLauncher.openPath(message.filePath);
        }
    }

    /** Only own text messages can be edited; anything else is refused with a toast. */
    public static void openMessage(Activity activity, ChatMessage message) {
        if (activity instanceof ChatWindowActivity && message.direction == 0
                && (message.mimeType == MimeType.Text || message.mimeType == MimeType.Link)) {
            ((ChatWindowActivity) activity).startEdit(message);
        } else {
            ToastUtil.show(ResourceHelper.getString(R.string.cannot_edit_message));
        }
    }
}
