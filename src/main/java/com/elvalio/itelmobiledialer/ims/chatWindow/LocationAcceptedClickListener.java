/*
 * Handles the accept button for an incoming location request. With GPS on, it sends the device
 * location and rewrites the stored request message so it reads as accepted. With GPS off, it only
 * shows a prompt that offers the location settings. The hosting dialog is dismissed in both cases.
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

final class LocationAcceptedClickListener implements View.OnClickListener {
    final String message;
    final String peer;
    final Dialog dialog;

    LocationAcceptedClickListener(String message, String peer, Dialog dialog) {
        this.message = message;
        this.peer = peer;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (DialerUtils.isGpsEnabled(AppContextHolder.getInstance().getContext())) {
            // Every occurrence is replaced, e.g. "askLocation:{{{u||12345}}}" becomes
            // "askLocationAccepted:{{{u||12345}}}".
            String locationSuccessMessage = message.replace("askLocation", "askLocationAccepted");
            MessageSender.getInstance().sendLocation();
            // The group flag picks which DataHelper update stores the new content for this peer.
            if (ActivityTracker.isGroupChat) {
                DataHelper.getDefaultInstance().updateGroupMessageContent(peer, locationSuccessMessage);
            } else {
                DataHelper.getDefaultInstance().updateMessageContent(peer, locationSuccessMessage);
            }
        } else {
            // Nothing is sent on this path, and answering yes only opens settings; it does not
            // retry the send later.
            ChatWindowActivity.getDialogBuilder().setMessage(R.string.gps_turned_off_turn_it_on).setPositiveButton(android.R.string.yes, new GpsSettingsListener(this)).setNegativeButton(android.R.string.no, null).show();
        }
        dialog.dismiss();
    }
}
