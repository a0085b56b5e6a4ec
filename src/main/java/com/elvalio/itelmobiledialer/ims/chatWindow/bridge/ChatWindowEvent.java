/*
 * Names the kinds of event that the chat window dispatcher hands to its listener.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bridge;

public enum ChatWindowEvent
{
    ExitQuoteMode,
    Highlight,
    UnHighlight,
    HideBottomFragment,
    MakeCallWithCheckingPermission,
    LocationRequestWithCheckingPermission,
    ContactShowingCheckingPermission;
}
