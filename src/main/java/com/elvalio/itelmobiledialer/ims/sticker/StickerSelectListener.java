/*
 * Receives the sticker tapped in StickerAdapter, by way of ItemClickListener.
 */
package com.elvalio.itelmobiledialer.ims.sticker;

public interface StickerSelectListener
{
    void onStickerSelected(Sticker sticker);
}
