/*
 * On click, calls the About screen's openFacebook with the static package name held in
 * AboutActivity.facebookPackage.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class FacebookPageClickListener implements View.OnClickListener {
  final AboutActivity activity;

  FacebookPageClickListener(AboutActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.openFacebook(AboutActivity.facebookPackage);
  }
}
