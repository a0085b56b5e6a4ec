/*
 * Opens the copy/paste popup over the number field when a view is long-pressed, and passes that
 * popup call's result back as the consumed flag.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class ActivityLongClickListener implements View.OnLongClickListener {
  final ITelMobileDialerGUIActivity activity;
  ActivityLongClickListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final boolean onLongClick(View v) {
    return activity.showCopyPastePopup(v, activity.numberView, activity.getApplicationContext());
  }
}
