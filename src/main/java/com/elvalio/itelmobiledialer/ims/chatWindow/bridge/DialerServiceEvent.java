/*
 * Kinds of group change that the dialer service dispatcher announces to its listeners.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bridge;

public enum DialerServiceEvent
{
    GroupInfoUpdate,
    GroupLeftOrJoined;
}
