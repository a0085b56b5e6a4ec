/*
 * Runnable posted by OutgoingCallThread that calls updateState on that thread's service.
 */
package com.elvalio.itelmobiledialer.service;

final class ServiceUpdateTask implements Runnable {

  final OutgoingCallThread callThread;

  ServiceUpdateTask(final OutgoingCallThread callThread) {
    super();
    this.callThread = callThread;
  }

  @Override
  public final void run() {
    this.callThread.service.updateState();
  }
}
