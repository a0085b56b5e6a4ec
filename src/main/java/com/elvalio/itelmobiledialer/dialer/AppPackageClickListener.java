/*
 * On any click, asks the about screen to open the market entry for the app's own package name,
 * read from that same activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class AppPackageClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AppPackageClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openMarket(this.activity.getPackageName());
    }
}
