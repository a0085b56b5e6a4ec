/*
 * Opens a preview of the currently selected caption item. The path at selectedPosition goes to the
 * image previewer when CaptionSetterActivity.isImage accepts it, and to the video previewer
 * otherwise.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;

final class CaptionPreviewListener implements View.OnClickListener {
    final CaptionSetterActivity activity;

    CaptionPreviewListener(CaptionSetterActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String filePath = activity.captionItems.get( activity.selectedPosition ).filePath;
        if ( CaptionSetterActivity.isImage(filePath) )
        {
            ChatWindowLauncher.previewImage( filePath);
        } else
        {
            ChatWindowLauncher.previewVideo( filePath);
        }
    }
}
