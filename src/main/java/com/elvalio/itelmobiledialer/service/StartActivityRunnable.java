/*
 * Runnable that starts the stored intent as an activity from the service whenever it runs.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

final class StartActivityRunnable implements Runnable {

  final Intent intent;
  final DialerService service;

  StartActivityRunnable(final DialerService service, final Intent intent) {
    super();
    this.service = service;
    this.intent = intent;
  }

  @Override
  public final void run() {
    this.service.startActivity(this.intent);
  }
}
