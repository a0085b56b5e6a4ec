/*
 * Click listener that forwards every tap on its view to the owning about screen's update check.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class AboutClickListener implements View.OnClickListener {

    final AboutActivity activity;

    AboutClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.checkForUpdates(v);
    }


}
