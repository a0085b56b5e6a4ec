/*
 * Background thread that places a call. It first queues a state update on the service handler,
 * then sends makeCall with the payload wrapped as a ByteArray.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.ByteArray;

final class OutgoingCallThread extends Thread {

  final DialerService service;
  final String callId;
  final String payload;
  final boolean secure;

  OutgoingCallThread(final DialerService service, final String callId, final String payload) {
    super();
    this.service = service;
    this.callId = callId;
    this.payload = payload;
    // This constructor never sets it to true, so calls placed from here are not secure.
    this.secure = false;
  }

  @Override
  public final void run() {
    // The update is posted before the signalling check, so it runs even when no call is made.
    this.service.serviceHandler.post(new ServiceUpdateTask(this));
    if (service.signalling != null) {
      this.service.signalling.makeCall(callId, new ByteArray(payload), secure, 1);
    }
  }
}
