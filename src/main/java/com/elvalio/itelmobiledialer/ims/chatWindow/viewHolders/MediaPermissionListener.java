/*
 * Runs after the media permission is granted and picks one action for the tapped attachment. In
 * selection mode the tap only toggles selection. Otherwise the mime type, and for images, videos
 * and documents whether the item is outgoing, decides between opening a file, playing a video,
 * launching the GIF or sticker preview, opening a location, posting a location request and showing
 * a please-wait toast. The branches are checked top to bottom and only the first match runs.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.content.Intent;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;
import com.elvalio.itelmobiledialer.ims.chatWindow.MessageTypeChecks;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowDispatcher;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowEvent;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.CallTypeParser;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.DownloadHelper;
import com.elvalio.itelmobiledialer.ims.mimeType.MimeType;
import com.elvalio.itelmobiledialer.ims.preview.GifAndStickerPreviewActivity;
import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

/**
 * Listener for handling permission grant and performing the actual media open action.
 */
class MediaPermissionListener implements AppPermissionListener {
    final MediaClickListener outer;

    MediaPermissionListener(MediaClickListener mediaPermissionListener) {
        this.outer = mediaPermissionListener;
    }

    @Override
    public void onPermissionGranted() {
        // Selection mode comes before every media action, as in the plain row click listeners.
        if (MessageSelection.hasSelection) {
            MessageSelection.toggleSelection(outer.message);
        } else if (outer.message.mimeType == MimeType.Image &&
                !MessageTypeChecks.isOutgoingFileItem(outer.message)) {
            // An outgoing image skips this branch, matches none of the later ones and ends at the
            // please-wait toast.
            DownloadHelper.getInstance().download(outer.message);
            ChatWindowLauncher.openPath(outer.message.filePath);
        } else if (outer.message.mimeType == MimeType.Video &&
                !MessageTypeChecks.isOutgoingFileItem(outer.message)) {
            DownloadHelper.getInstance().download(outer.message);
            ChatWindowLauncher.playVideo(outer.message.filePath);
        } else if (outer.message.mimeType == MimeType.GIF) {
            String gif_url;
            // The GIF and sticker branches differ only in how the URL is parsed and which extra
            // key carries it to GifAndStickerPreviewActivity.
            gif_url = CallTypeParser.getGifUrl(outer.message.content);
            Intent intentGif = new Intent(AppContextHolder.getInstance().getContext(), GifAndStickerPreviewActivity.class);
            intentGif.putExtra("KEY_GIF_URL", gif_url);
            // NEW_TASK is required because the activity starts from the application context.
            intentGif.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getInstance().getContext().startActivity(intentGif);
        } else if (outer.message.mimeType == MimeType.Sticker) {
            String sticker_url;
            sticker_url = CallTypeParser.getStickerUrl(outer.message.content);
            Intent intentGif = new Intent(AppContextHolder.getInstance().getContext(), GifAndStickerPreviewActivity.class);
            intentGif.putExtra("KEY_STICKER_URL", sticker_url);
            intentGif.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getInstance().getContext().startActivity(intentGif);
        } else if (outer.message.mimeType == MimeType.Location) {
            // The location string parsed from the content is opened as a path, through the same
            // call used for incoming images.
            ChatWindowLauncher.openPath(CallTypeParser.getLocation(outer.message.content));
        } else if (outer.message.mimeType == MimeType.LocationRequest &&
                outer.message.state == 1) {
            // Only a location request in state 1 gets here, and it is forwarded only when its
            // content parses as valid; otherwise nothing happens.
            if (CallTypeParser.isLocationRequestValid(outer.message.content)) {
                ChatWindowDispatcher.postWithMessage(ChatWindowEvent.LocationRequestWithCheckingPermission, outer.message);
            }
        } else if (outer.message.mimeType == MimeType.Document && !MessageTypeChecks.isOutgoingFileItem(outer.message)) {
            ChatWindowLauncher.openDocument(outer.message);
        } else if (outer.message.mimeType != MimeType.Sticker &&
                outer.message.mimeType != MimeType.StaticSticker &&
                !(outer.message.mimeType == MimeType.LocationRequest && outer.message.state == 0)) {
            // Fallback for every unmatched case, such as outgoing videos and documents or a
            // location request in a state other than 0 or 1. StaticSticker items and state-0
            // location requests stay silent.
            ToastUtil.showToast(ResourceHelper.getString(R.string.please_wait_attachment_is_downloading));
        }
    }

    @Override
    public void onPermissionRejected() {
    }
}
