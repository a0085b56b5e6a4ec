/*
 * Runnable that passes a call id, a recipient array and a flag to signalling.sendMessages. It does
 * nothing when signalling is null.
 */
package com.elvalio.itelmobiledialer.service;

final class SendMessagesRunnable implements Runnable {

  final DialerService service;
  final String callId;
  final String[] recipients;
  final boolean flag;
  
  SendMessagesRunnable(final DialerService service, final String callId, final String[] recipients, boolean flag) {
    super();
    this.service = service;
    this.callId = callId;
    this.recipients = recipients;
    this.flag=flag;
  }

  @Override
  public final void run() {
    if (this.service.signalling == null) {
      return;
    }
    this.service.signalling.sendMessages(callId, recipients, flag);
  }
}
