/*
 * Opens the activity's image source dialog when the group picture control is tapped.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

final class ImageSelectClickListener implements View.OnClickListener
{
    final CreateGroupFinalizeActivity activity;

    ImageSelectClickListener(CreateGroupFinalizeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick( View v )
    {
        activity.showImageSourceDialog();
    }
}
