/*
 * Returns the tapped sticker to the caller as RESULT_OK and closes the sticker screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class StickerSelectListener implements View.OnClickListener {
  final CallRejectWithStickerActivity.StickerAdapter.StickerViewHolder adapter;
  final int stickerId;

  StickerSelectListener(CallRejectWithStickerActivity.StickerAdapter.StickerViewHolder adapter, int stickerId) {
    this.adapter = adapter;
    this.stickerId = stickerId;
  }

  @Override
  public final void onClick(View v) {
    Intent intent = new Intent();
    // stickerId serves as an index into the adapter's items; the extra carries the item at that
    // position, not the index itself.
    intent.putExtra("KEY_REJECTION_STICKER_ID", adapter.stickerAdapter.items.get(stickerId));
    adapter.stickerAdapter.activity.setResult(Activity.RESULT_OK, intent);
    adapter.stickerAdapter.activity.finish();
  }
}
