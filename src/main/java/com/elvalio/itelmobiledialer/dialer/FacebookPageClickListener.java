package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Sends clicks to openFacebook with AboutActivity's facebookPackage value.
 */
final class AboutClickListener2 implements View.OnClickListener {
  final AboutActivity activity;

  AboutClickListener2(AboutActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.openFacebook(AboutActivity.facebookPackage);
  }
}
