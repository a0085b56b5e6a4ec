/*
 * Handles the attachment toolbar under the chat input. Every click first hides the keyboard and
 * collapses the bottom panel, then dispatches by view id. Camera, emoticons, contact share and
 * burn timer act at once. Attachment, voice message and location first request storage, microphone
 * or location permission, and hand the follow-up to a listener built with this object.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities.ContactShareActivity;
import com.elvalio.itelmobiledialer.ims.cleaner.burn.BurnTimerDialog;
import com.elvalio.itelmobiledialer.permissions.PermissionActivityHelper;
import com.elvalio.pbxdialer.R;

final class ChatToolbarClickListener implements View.OnClickListener {
    final ChatWindowActivity activity;

    ChatToolbarClickListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.hideKeyboard();
        activity.bottomPanel.collapse();

        switch (view.getId()) {
            case R.id.ivCamera:
                activity.openCamera();
                break;
            case R.id.ivAttachment:
                // The permission listener is given this click listener rather than the activity.
                PermissionActivityHelper.storage.with(activity).request(activity, new AttachmentPermissionListener(this));
                break;
            case R.id.ivVoiceMessage:
                PermissionActivityHelper.microphone.with(activity).request(activity, new VoiceMessagePermissionListener(this));
                break;
            case R.id.ivEmoticons:
                activity.hideKeyboard();

                activity.bottomPanel.collapse();

                // A fresh BottomFragment instance is created on every click and shown after the
                // panel has been collapsed.
                activity.showBottomFragment(com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments.BottomFragment.newInstance());
                break;
            case R.id.ivLocationShare:
                PermissionActivityHelper.location.with(activity).request(activity, new LocationPermissionListener(this));
                break;
            case R.id.ivContactShare:
                activity.resetInputArea();
                activity.startActivity(new Intent(activity, ContactShareActivity.class));
                break;
            case R.id.ivBurnMessage:
                // The burn timer dialog is opened for the activity's current chatId.
                BurnTimerDialog.show(activity, activity.chatId);
                break;
        }
    }
}
