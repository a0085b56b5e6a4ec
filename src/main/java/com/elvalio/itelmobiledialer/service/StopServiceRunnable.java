/*
 * Runnable that calls updateState on the service of the MessageSendThread it holds. It stops
 * nothing itself.
 */
package com.elvalio.itelmobiledialer.service;

final class StopServiceRunnable implements Runnable {

  final MessageSendThread controller;

  StopServiceRunnable(final MessageSendThread controller) {
    super();
    this.controller = controller;
  }

  @Override
  public final void run() {
    this.controller.service.updateState();
  }
}
