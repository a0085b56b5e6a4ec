/*
 * Background thread that asks the service's signalling to stop the call, and does nothing when
 * signalling is null.
 */
package com.elvalio.itelmobiledialer.service;

final class CallStopThread extends Thread {

  final DialerService service;

  CallStopThread(final DialerService service) {
    super();
    this.service = service;
  }

  @Override
  public final void run() {
    if (this.service.signalling != null) {
      this.service.signalling.stopCall();
    }
  }
}
