/*
 * Sends the user from the caption screen back to the gallery so more media can be picked, carrying
 * along the file paths already chosen. The gallery reads the same extra key to pre-check those
 * tiles, and its send button reopens the caption screen with the combined list.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

final class CaptionAddMoreListener implements View.OnClickListener {
    final CaptionSetterActivity activity;

    CaptionAddMoreListener(CaptionSetterActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ArrayList<String> filePaths = new ArrayList<>();

        for (CaptionSetterActivity.CaptionItem aItem : activity.captionItems) {
            filePaths.add(aItem.filePath);
        }

        Intent intent = new Intent(activity, FullScreenImageGalleryActivity.class);
        intent.putStringArrayListExtra("KEY_ALREADY_SELECTED_FILE_PATHS", filePaths);
        activity.startActivity(intent);
        activity.finish();
    }
}
