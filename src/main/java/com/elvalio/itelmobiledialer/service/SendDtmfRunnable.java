/*
 * Runnable that sends DTMF digits with the given tone and duration on one call through signalling.
 * It does nothing when signalling is null.
 */
package com.elvalio.itelmobiledialer.service;

final class SendDtmfRunnable implements Runnable {

  final DialerService service;
  final String callId;
  final String digits;
  String tone;
  int duration;
  
  SendDtmfRunnable(final DialerService service, final String callId, final String digits, final String tone, final int duration) {
    super();
    this.service = service;
    this.callId = callId;
    this.digits = digits;
    this.tone = tone;
    this.duration = duration;
  }

  @Override
  public final void run() {
    if (this.service.signalling == null) {
      return;
    }
    this.service.signalling.sendDtmf(callId, digits, tone, duration);
  }
}
