package com.elvalio.itelmobiledialer.ims.chatWindow.helper.media;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.CallTypeParser;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.pbxdialer.R;

/**
 * Shows sticker messages: a "sticker:{{w=..;h=..;LINK=url}}" sticker is fetched from its link, a
 * call-reject sticker "sticker_file{{name}}" is the app's own drawable of that name.
 */
public final class StickerLoader {
    private StickerLoader() {
    }

    public static void loadSticker(ChatMessage message, ImageView preview) {
        String url = CallTypeParser.getStickerUrl(message.content);
        Glide.with(AppContextHolder.getInstance().getContext())
                .load(url)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.ic_broken_file)
                .into(preview);
    }

    public static void loadCallRejectSticker(ChatMessage message, ImageView preview) {
        Context context = AppContextHolder.getInstance().getContext();
        String name = message.content == null ? "" : message.content.replace("sticker_file{{", "").replace("}}", "");
        int resource = TextUtils.isEmpty(name) ? 0
                : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        preview.setImageResource(resource == 0 ? R.drawable.ic_broken_file : resource);
    }
}
