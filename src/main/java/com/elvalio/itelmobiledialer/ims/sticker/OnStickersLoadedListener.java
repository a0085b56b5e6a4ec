/*
 * Called by both the response and error listeners with the usable stickers parsed so far; the list
 * may be empty.
 */
package com.elvalio.itelmobiledialer.ims.sticker;

import java.util.ArrayList;

public interface OnStickersLoadedListener {
    void onStickersLoaded(ArrayList<Sticker> stickers);
}
