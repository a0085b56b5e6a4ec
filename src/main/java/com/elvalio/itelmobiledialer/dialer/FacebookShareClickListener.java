/*
 * Share button handler that forwards the click to the sharing activity's shareLink method.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class FacebookShareClickListener implements View.OnClickListener {
  final FacebookSharingActivity activity;

  FacebookShareClickListener(FacebookSharingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.shareLink();
  }
}
