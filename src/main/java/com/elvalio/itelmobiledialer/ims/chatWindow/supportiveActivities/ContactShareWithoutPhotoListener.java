/*
 * Click handler that starts contact sharing with the photo flag set to false, leaving all the work
 * to the activity's shareContact.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.view.View;

final class ContactShareWithoutPhotoListener implements View.OnClickListener {
    final ContactShareActivity activity;

    ContactShareWithoutPhotoListener(ContactShareActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick( View v)
    {
        activity.shareContact( false );
    }
}
