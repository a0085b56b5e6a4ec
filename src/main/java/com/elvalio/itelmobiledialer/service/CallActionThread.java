/*
 * Background thread that runs signalling.performCallAction for one call id. It skips the call when
 * the service has no signalling, and prints any exception instead of letting the thread die.
 */
package com.elvalio.itelmobiledialer.service;

final class CallActionThread extends Thread {

  final DialerService service;
  final String callId;

  CallActionThread(final DialerService service, final String callId) {
    super();
    this.service = service;
    this.callId = callId;
  }

  @Override
  public final void run() {
    try {
      if (this.service.signalling != null) {
        this.service.signalling.performCallAction(callId);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
