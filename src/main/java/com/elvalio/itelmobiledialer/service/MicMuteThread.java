/*
 * Background thread that calls setMute(false) on the service's signalling, which turns mute off.
 * It does nothing when signalling is null.
 */
package com.elvalio.itelmobiledialer.service;

final class MicMuteThread extends Thread {

  final DialerService service;

  MicMuteThread(final DialerService service) {
    super();
    this.service = service;
  }

  @Override
  public final void run() {
    if (this.service.signalling != null) {
      this.service.signalling.setMute(false);
    }
  }
}
