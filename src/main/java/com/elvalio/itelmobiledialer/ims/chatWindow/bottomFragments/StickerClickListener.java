/*
 * Turns a picked sticker into a chat message: a text whose sticker markup carries the sticker's
 * width, height and image URL, sent through the shared MessageSender.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.ims.sticker.Sticker;
import com.elvalio.itelmobiledialer.ims.sticker.StickerSelectListener;

final class StickerClickListener implements StickerSelectListener {
    final StickerFragment fragment;

    StickerClickListener(StickerFragment stickerFragment) {
        this.fragment = stickerFragment;
    }

    @Override
    public final void onStickerSelected(Sticker sticker) {
        MessageSender.getInstance().sendText("sticker:{{w=" + sticker.width + ";h=" + sticker.height + ";LINK=" + sticker.imageUrl + "}}");
    }
}
