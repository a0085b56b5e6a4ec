/*
 * Receives the result of a sticker fetch and passes the list to the fragment's current adapter
 * through setStickers.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import com.elvalio.itelmobiledialer.ims.sticker.OnStickersLoadedListener;
import com.elvalio.itelmobiledialer.ims.sticker.Sticker;

import java.util.ArrayList;

final class StickerLoadListener implements OnStickersLoadedListener {
    final StickerFragment fragment;

    StickerLoadListener(StickerFragment stickerFragment) {
        this.fragment = stickerFragment;
    }

    @Override
    public final void onStickersLoaded(ArrayList<Sticker> stickers) {
        fragment.stickerAdapter.setStickers(stickers);
    }
}
