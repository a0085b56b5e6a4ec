/*
 * Background thread that merges two calls through signalling when exactly two sessions are
 * registered. Otherwise it posts an error toast task to the service handler.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.session.Session;
import com.elvalio.itelmobiledialer.signalling.session.SessionRegistry;

import java.util.ArrayList;
import java.util.Collections;

final class MergeCallsThread extends Thread {

  final DialerService service;

  MergeCallsThread(final DialerService service) {
    super();
    this.service = service;
  }

  @Override
  public final void run() {
    if (this.service.signalling == null) {
      return;
    }

    SessionRegistry registry = SessionRegistry.getInstance();
    ArrayList<String> keys;
    Session session = null;

    if (registry.getSessions().size() == 2) {
      // The order of keys() decides which session counts as first.
      keys = Collections.list(registry.getSessions().keys());
      int cnt = 0;
      Session sessionOne = null, sessionTwo = null;
      for (String key : keys) {
        if (cnt == 0) {
          sessionOne = (Session) registry.getSessions().get(key);
          cnt++;
        } else {
          sessionTwo = (Session) registry.getSessions().get(key);
        }
      }
      // Take sessions A then B in key order. If A is unmuted or null, the call is mergeCalls(A,
      // B). If A is muted, it is mergeCalls(B, A), so a muted first session goes second.
      if (sessionOne == null || sessionOne.muted == false) {
        session = sessionTwo;
      } else {
        session = sessionOne;
      }
      this.service.signalling.mergeCalls(session == sessionOne ? sessionTwo : sessionOne, session);
    } else {
      this.service.serviceHandler.post(new MergeErrorRunnable(this));
    }

  }
}
