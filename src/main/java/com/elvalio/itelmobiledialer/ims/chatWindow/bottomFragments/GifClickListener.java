/*
 * Turns a GIF picked in the adapter into a chat message: a text whose markup carries the GIF's
 * width, height and URL, sent through the shared MessageSender.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.ims.tenor.Gif;
import com.elvalio.itelmobiledialer.ims.tenor.GifSelectListener;

final class GifClickListener implements GifSelectListener {
    final GifFragment fragment;

    GifClickListener(GifFragment gifFragment) {
        this.fragment = gifFragment;
    }

    @Override
    public final void onGifSelected(Gif tenorGif) {
        MessageSender.getInstance().sendText("animated_gif:{{w=" + tenorGif.width + ";h=" + tenorGif.height + ";LINK=" + tenorGif.url + "}}");
    }
}
