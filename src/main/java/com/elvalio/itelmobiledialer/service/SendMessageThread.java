/*
 * Background thread that sends one payload, wrapped as a ByteArray, on the given call id. It skips
 * the send when signalling is null.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.ByteArray;

final class SendMessageThread extends Thread {

  final DialerService service;
  final String callId;
  final String payload;

  SendMessageThread(final DialerService service, final String callId, final String payload) {
    super();
    this.service = service;
    this.callId = callId;
    this.payload = payload;
  }

  @Override
  public final void run() {
    if (this.service.signalling != null) {
      this.service.signalling.sendMessage(callId, new ByteArray(payload));
    }
  }
}
