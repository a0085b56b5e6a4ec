/*
 * Post button handler that calls postContent; LoginResultCallback also calls it after login when
 * pendingAction is 1.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class FacebookPostClickListener implements View.OnClickListener {
  final FacebookSharingActivity activity;

  FacebookPostClickListener(FacebookSharingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.postContent();
  }
}
