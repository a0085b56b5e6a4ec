/*
 * Loads bitmaps from Glide into a chat-bubble ImageView reached through a weak reference and logs
 * both outcomes. On failure it shows either a placeholder used to size the view or a broken-file
 * icon.
 */
package com.elvalio.itelmobiledialer.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.elvalio.pbxdialer.R;

import java.lang.ref.WeakReference;

final class ChatBubbleImageTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final WeakReference imageViewRef;
    /**
     * When true, a failed load shows the sizing placeholder; when false, it shows the broken-file
     * icon.
     */
    final boolean useMeasurePlaceholder;

    ChatBubbleImageTarget(ImageView view, WeakReference imageViewRef, boolean useMeasurePlaceholder) {
        super(view);
        this.imageViewRef = imageViewRef;
        this.useMeasurePlaceholder = useMeasurePlaceholder;
    }

    @Override
    protected final void setResource(Bitmap bitmap) {
        ((ImageView) imageViewRef.get()).setImageBitmap(bitmap);
        // The bitmap goes to the view held by imageViewRef, not to the view passed to the
        // superclass.
        ImageUtil.logger.log("setImageInChatBubble: setResource");
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable drawable) {
        ImageUtil.logger.log("setImageInChatBubble: onLoadFailed");
        if (useMeasurePlaceholder) {
            ((ImageView) imageViewRef.get()).setImageResource(R.drawable.ic_fake_drawable_for_calculating_image_view_boundary_in_chat_bubble);
        } else {
            ((ImageView) imageViewRef.get()).setImageResource(R.drawable.ic_broken_file);
        }
    }
}
