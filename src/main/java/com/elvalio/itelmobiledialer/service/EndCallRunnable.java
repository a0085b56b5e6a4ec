/*
 * Runnable that ends the call with the stored id through the service's signalling, which must be
 * non-null when it runs.
 */
package com.elvalio.itelmobiledialer.service;

final class EndCallRunnable implements Runnable {

  final DialerService service;
  final String callId;
  
  EndCallRunnable(final DialerService service, final String callId) {
    this.service = service;
    this.callId = callId;
  }

@Override
public void run() {
	service.signalling.endCall(callId);	
}

}
