/*
 * Receiver that calls DialerService.refreshSignalling for its service on every intent it gets,
 * without reading the intent. Which broadcasts arrive depends on where it is registered.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkChangeReceiver extends BroadcastReceiver {

  final DialerService service;

  NetworkChangeReceiver(final DialerService service) {
    super();
    this.service = service;
  }

  @Override
  public final void onReceive(final Context context, final Intent intent) {
    DialerService.refreshSignalling(this.service);
  }
}
