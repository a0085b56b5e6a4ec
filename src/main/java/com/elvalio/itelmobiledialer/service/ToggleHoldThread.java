/*
 * Background thread that flips the hold state of every registered session and logs each new state.
 * It does nothing without signalling.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.session.Session;
import com.elvalio.itelmobiledialer.signalling.session.SessionRegistry;

import java.util.ArrayList;
import java.util.Collections;

final class ToggleHoldThread extends Thread {

  final DialerService service;

  ToggleHoldThread(final DialerService service) {
    super();
    this.service = service;
  }

  @Override
  public final void run() {
    if (this.service.signalling == null) {
      return;
    }

    SessionRegistry registry = SessionRegistry.getInstance();
    ArrayList<String> keys = Collections.list(registry.getSessions().keys());
    Session session;


    // Each session flips on its own: with A on hold and B active, A resumes and B goes on hold.
    // Keys whose session is null are skipped.
    for (String key : keys) {
      session = (Session) registry.getSessions().get(key);
      if (session == null) {
        continue;
      }
      if (session.media.isOnHold()) {
        session.media.setHold(false);
      } else {
        session.media.setHold(true);
      }
      Log.i ("CallManager","sendHoldFlag for "+session.callId.toString()+" is "+session.media.isOnHold());
    }

  }
}
