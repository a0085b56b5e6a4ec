/*
 * Callback for dialer service events; eventInfo carries the dispatched group id.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bridge;

public interface DialerServiceListener
{
    void onDialerServiceEvent(DialerServiceEvent event, String eventInfo);
}
