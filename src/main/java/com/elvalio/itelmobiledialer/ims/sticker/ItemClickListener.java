/*
 * Passes a tap on a sticker cell to the adapter's StickerSelectListener, looking the sticker up by
 * the position captured at bind time; when no listener is set the tap is ignored.
 */
package com.elvalio.itelmobiledialer.ims.sticker;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    final StickerAdapter.StickerViewHolder holder;
    final int position;

    ItemClickListener(StickerAdapter.StickerViewHolder holder, int position)
    {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v)
    {
        if (holder.outer.listener != null)
            holder.outer.listener.onStickerSelected(holder.outer.stickers.get(position));
    }
}
