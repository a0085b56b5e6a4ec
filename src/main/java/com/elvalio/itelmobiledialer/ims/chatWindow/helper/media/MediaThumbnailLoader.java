package com.elvalio.itelmobiledialer.ims.chatWindow.helper.media;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.pbxdialer.R;

import java.io.File;

/**
 * Shows the preview of an image or video message: the picture, or a video's first frame, read
 * from the message's local file. A file not there yet (still downloading) shows the broken-file
 * image until the row is bound again.
 */
public final class MediaThumbnailLoader {
    private MediaThumbnailLoader() {
    }

    public static void loadThumbnail(ChatMessage message, ImageView preview) {
        String path = TextUtils.isEmpty(message.thumbnailPath) ? message.filePath : message.thumbnailPath;
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file == null || !file.exists() || file.length() == 0) {
            preview.setImageResource(R.drawable.ic_broken_file);
            return;
        }
        int width = AppContextHolder.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.imageWidthChatBubble);
        Glide.with(AppContextHolder.getInstance().getContext())
                .load(file)
                .asBitmap()
                .dontAnimate()
                .override(width, width)
                .centerCrop()
                // Keyed by path and size, so a file finished downloading is read afresh.
                .signature(new com.bumptech.glide.signature.StringSignature(path + file.length()))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(R.drawable.ic_broken_file)
                .into(preview);
    }
}
