/*
 * Runnable that writes the stored text into the activity's info TextView, so the update can be
 * posted to the thread that owns the views.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.karumi.dexter.R;

final class InfoTextUpdater implements Runnable {

    final InviteFriendsActivity activity;
    final CharSequence text;

    InfoTextUpdater(InviteFriendsActivity a, CharSequence t) {
        activity = a;
        text = t;
    }

    @Override
    public void run() {
        ((TextView) activity.findViewById(R.id.info)).setText(text);
    }

}
