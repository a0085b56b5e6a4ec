/*
 * Click handler for a thumbnail in the caption screen's list. It first saves the caption of the
 * currently selected item, then moves the selection to this item's position and shows that item.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.view.View;

final class CaptionItemClickListener implements View.OnClickListener {
    final CaptionSetterActivity.CaptionAdapter.CaptionViewHolder captionViewHolder;
    final int position;

    CaptionItemClickListener(CaptionSetterActivity.CaptionAdapter.CaptionViewHolder captionViewHolder, int position){

        this.captionViewHolder = captionViewHolder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        captionViewHolder.parent.activity.saveCurrentCaption();
        captionViewHolder.parent.activity.selectedPosition = position;
        captionViewHolder.parent.activity.showSelectedItem();
    }
}
