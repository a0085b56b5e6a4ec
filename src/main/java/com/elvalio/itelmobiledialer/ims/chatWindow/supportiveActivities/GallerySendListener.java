/*
 * Send-button handler for the gallery. With at least one path selected, it opens the caption
 * screen with the list under KEY_FILE_PATH_LIST and closes the gallery; with none selected, it
 * does nothing.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.content.Intent;
import android.view.View;

final class GallerySendListener implements View.OnClickListener {
    final FullScreenImageGalleryActivity activity;

    GallerySendListener(FullScreenImageGalleryActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick( View view )
    {
        if ( activity.selectedFilePaths.size() > 0 )
        {
            Intent startCaptionSetterActivityIntent = new Intent( activity, CaptionSetterActivity.class );
            startCaptionSetterActivityIntent.putExtra( "KEY_FILE_PATH_LIST", activity.selectedFilePaths );
            activity.startActivity( startCaptionSetterActivityIntent );
            activity.finish();
        }
    }
}
