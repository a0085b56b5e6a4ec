package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

/**
 * "Update" button of RootActivity's update dialog: closes the dialog and opens the new version's
 * download address that the server announced (autoUpdateUrl of the StunInfo).
 */
final class UpdateClickListener implements View.OnClickListener {
    final RootActivity activity;
    final AlertDialog dialog;

    UpdateClickListener(RootActivity rootActivity, AlertDialog alertDialog) {
        this.activity = rootActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        String url = SipProvider.getStunInfo().autoUpdateUrl.toString().trim();
        if (url.length() > 0) {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
