/*
 * Handles a click on a blocked contact's unblock control. It adds the row's number to the
 * activity's blockedNumbers collection and sends CONTACT_UNBLOCK_ACTION through the app-local
 * broadcast manager.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

final class BlockedContactUnblockListener
    implements View.OnClickListener
{
  final BlockedContactActivity.ContactAdapter adapter;
  final String number;

  BlockedContactUnblockListener(BlockedContactActivity.ContactAdapter adapter, String number) {
    this.adapter = adapter; this.number = number;
  }

  @Override
  public final void onClick(View view)
  {
    adapter.outer.blockedNumbers.add(number);
    Intent intent = new Intent("CONTACT_UNBLOCK_ACTION");
    // The \D pattern removes every non-digit, so "+1 (555) 010" is sent as "1555010".
    intent.putExtra("UNBLOCK_CONTACT_NUMBER", number.replaceAll("\\D", ""));
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(adapter.outer).sendBroadcast(intent);
  }
}
