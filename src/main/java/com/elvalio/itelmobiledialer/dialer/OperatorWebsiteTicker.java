/*
 * Rotates the operator website shown in the GUI's website view every three seconds by reposting
 * the GUI's website ticker. Websites come from STUN info captured once at construction.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;

final class OperatorWebsiteTicker implements Runnable {
  final ITelMobileDialerGUI gui;
  StunInfo stunInfo;
  int index;

  OperatorWebsiteTicker(ITelMobileDialerGUI origin) {
    gui = origin;
    stunInfo = SipProvider.getStunInfo();
    index = 0;
  }

  @Override
  public final void run() {
    // While the GUI is paused this returns without reposting, which stops the rotation.
    if(gui.paused) {
      return;
    }

    int numWebsites = stunInfo.operatorWebsite.size();
    if(numWebsites == 0) {
      return;
    }

    // A stale index past a shrunken list restarts at 0.
    if(numWebsites <= index) {
      index = 0;
    }
    if(gui.websiteView != null) {
      gui.websiteView.setText(stunInfo.operatorWebsite.get(index));
    }
    // With 2 sites, index 1 shows the second and wraps to 0.
    index = (index + 1) % numWebsites;
    gui.handler.postDelayed(gui.websiteTicker, 3000);
  }
}
