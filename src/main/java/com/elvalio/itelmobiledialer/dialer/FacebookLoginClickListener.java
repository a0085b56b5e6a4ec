/*
 * Login button handler that hands the click to onClickLogin; LoginResultCallback may call the same
 * method again after a login.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class FacebookLoginClickListener implements View.OnClickListener {
  final FacebookSharingActivity activity;

  FacebookLoginClickListener(FacebookSharingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.onClickLogin();
  }
}
