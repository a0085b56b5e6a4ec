/*
 * Runnable posted when a merge is tried without exactly two sessions. It shows a long toast with
 * the service as context.
 */
package com.elvalio.itelmobiledialer.service;

import android.widget.Toast;

final class MergeErrorRunnable implements Runnable {

  final MergeCallsThread mergeThread;

  MergeErrorRunnable(final MergeCallsThread mergeThread) {
    super();
    this.mergeThread = mergeThread;
  }

  @Override
  public final void run() {
    Toast.makeText(this.mergeThread.service, "You can merge exactly 2 calls.", Toast.LENGTH_LONG).show();
  }
}
