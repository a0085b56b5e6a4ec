/*
 * A Runnable that calls one captured listener with an event and a group id. Since the listener is
 * captured, it still receives the event even if removed after the task was queued.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bridge;

final class DialerServiceEventTask implements Runnable
{
    final DialerServiceListener listener;
    final DialerServiceEvent event;
    final String groupId;

    DialerServiceEventTask(DialerServiceListener listener, DialerServiceEvent event, String groupId)
    {
        this.listener = listener;
        this.event = event;
        this.groupId = groupId;
    }

    @Override public final void run()
    {
        this.listener.onDialerServiceEvent(this.event, this.groupId);
    }
}
