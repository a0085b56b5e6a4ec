/*
 * Handles the "use" choice for an incoming location request. With GPS on, it sends the device
 * location and rewrites the stored request so its prefix reads "askLocationUsed". With GPS off, it
 * shows a prompt whose yes button opens the location settings. The dialog is dismissed either way.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.app.Dialog;
import android.view.View;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

final class LocationUsedClickListener implements View.OnClickListener {
    final String message;
    final String peer;
    final Dialog dialog;

    LocationUsedClickListener(String message, String peer, Dialog dialog) {
        this.message = message;
        this.peer = peer;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (DialerUtils.isGpsEnabled(AppContextHolder.getInstance().getContext())) {
            MessageSender.getInstance().sendLocation();
            // For example, "askLocation:{{{u||12345}}}" becomes "askLocationUsed:{{{u||12345}}}";
            // all occurrences are replaced.
            String locationSuccessMessage = message.replace("askLocation", "askLocationUsed");
            // The group flag chooses between the group and one-to-one DataHelper updates, both
            // keyed by peer.
            if (ActivityTracker.isGroupChat) {
                DataHelper.getDefaultInstance().updateGroupMessageContent(peer, locationSuccessMessage);
            } else {
                DataHelper.getDefaultInstance().updateMessageContent(peer, locationSuccessMessage);
            }
        } else {
            // No location is sent on this path, and the yes button does not send one after
            // settings close.
            ChatWindowActivity.getDialogBuilder().setMessage(R.string.gps_turned_off_turn_it_on).setPositiveButton(android.R.string.yes, new OpenLocationSettingsListener(this)).setNegativeButton(android.R.string.no, null).show();
        }
        dialog.dismiss();
    }
}
