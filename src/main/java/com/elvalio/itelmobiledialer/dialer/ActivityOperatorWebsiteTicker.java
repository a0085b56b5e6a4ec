/*
 * Shows the operator websites one at a time in the website view, moving to the next entry every
 * three seconds by reposting the activity's website runnable. The website list is read from STUN
 * info fetched once, at construction.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;

final class ActivityOperatorWebsiteTicker implements Runnable {
  final ITelMobileDialerGUIActivity activity;
  StunInfo stunInfo;
  int index;

  ActivityOperatorWebsiteTicker(ITelMobileDialerGUIActivity origin) {
    activity = origin;
    stunInfo = SipProvider.getStunInfo();
    index = 0;
  }

  @Override
  public final void run() {
    // While the keypad is visible this returns without reposting, so the rotation halts until
    // something posts it again.
    if(activity.keypadVisible) {
      return;
    }

    int numWebsites = stunInfo.operatorWebsite.size();
    if(numWebsites == 0) {
      return;
    }

    // Resets a stale index if the list has shrunk, e.g. index 4 with 3 sites restarts at 0.
    if(numWebsites <= index) {
      index = 0;
    }
    if(activity.websiteView != null) {
      activity.websiteView.setText(stunInfo.operatorWebsite.get(index));
    }
    // With 3 sites and index 2, the third site is shown and index wraps to 0.
    index = (index + 1) % numWebsites;
    activity.handler.postDelayed(activity.websiteRunnable, 3000);
  }
}
