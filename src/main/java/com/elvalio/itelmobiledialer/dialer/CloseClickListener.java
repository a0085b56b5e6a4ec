/*
 * Finishes the dialer activity when the close view is clicked, writing a debug log line first.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;
import android.view.View;

final class CloseClickListener implements View.OnClickListener {
  final ITelMobileDialerGUIActivity activity;
  CloseClickListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onClick(View v) {
    Log.d("Milo", "clicked");
    activity.finish();
  }
}
