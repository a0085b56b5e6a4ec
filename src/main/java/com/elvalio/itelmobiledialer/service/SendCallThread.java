/*
 * Background thread that puts every registered session on hold, then places the new call and
 * broadcasts a calling status for it. It does nothing when signalling is null.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.session.Session;
import com.elvalio.itelmobiledialer.signalling.session.SessionRegistry;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.Collections;

final class SendCallThread extends Thread {

  final DialerService service;
  final String callId;
  final String payload;

  SendCallThread(final DialerService service, final String callId, final String payload) {
    super();
    this.service = service;
    this.callId = callId;
    this.payload = payload;
  }

  @Override
  public final void run() {
    if (this.service.signalling == null) {
      return;
    }

    SessionRegistry registry = SessionRegistry.getInstance();
    ArrayList<String> keys = Collections.list(registry.getSessions().keys());
    Session session;

    // Each session is held before makeCall runs, so the new call starts with all existing sessions
    // on hold.
    for (String key : keys) {
      session = (Session) registry.getSessions().get(key);
      session.media.setHold(true);
      Log.i ("CallManager","sendHoldFlag for "+session.callId.toString()+" is "+session.media.isOnHold());
    }

    // The call is not secure, and the last argument is 0 where OutgoingCallThread passes 1.
    this.service.signalling.makeCall(callId, new ByteArray(payload), false, 0);
    // The broadcast array holds the call id and the localized calling text.
    DialerService.broadcastArray(this.service, "display_status_callid", new String[] {callId, this.service.getString(R.string.calling)});
  }
}
