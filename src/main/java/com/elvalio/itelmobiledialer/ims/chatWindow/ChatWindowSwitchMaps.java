/*
 * Holds four int arrays, each indexed by an enum constant's ordinal and giving a small case number
 * starting at 1, so callers can branch on that number instead of on the ordinal itself. The arrays
 * are sized from values().length and filled when the class initializes. Constants that are not
 * listed stay 0, which matches no case. Each store sits in its own try that swallows
 * NoSuchFieldError, so if a constant doesn't exist at run time only that entry is skipped and the
 * rest still load.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.ChatWindowEvent;
import com.elvalio.itelmobiledialer.ims.chatWindow.bridge.DialerServiceEvent;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Controllable;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.OverFlowMenuOptionSelectListener;

// Ordinal lookup tables for the switches over the chat window enums.
final class ChatWindowSwitchMaps {

    /**
     * This array is sized at its declaration, while the other three are assigned in the static
     * block; all four are filled before the class is first used.
     */
    static final int[] $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$bridge$ChatWindowEvent = new int[ChatWindowEvent.values().length];
    static final int[] $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$bridge$DialerServiceEvent;
    static final int[] $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$interfaces$OverFlowMenuOptionSelectListener$OptionType;
    static final int[] $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$interfaces$Controllable$RequestType;

    static {
        // For example, ExitQuoteMode maps to 1 whatever its ordinal, so looking it up here yields
        // 1, while an unlisted ChatWindowEvent yields 0.
        try {
            $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$bridge$ChatWindowEvent[ChatWindowEvent.ExitQuoteMode.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$bridge$ChatWindowEvent[ChatWindowEvent.HideBottomFragment.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$bridge$ChatWindowEvent[ChatWindowEvent.ContactShowingCheckingPermission.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$bridge$ChatWindowEvent[ChatWindowEvent.LocationRequestWithCheckingPermission.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Only GroupInfoUpdate and GroupLeftOrJoined get numbers, 1 and 2; every other
        // DialerServiceEvent stays 0.
        $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$bridge$DialerServiceEvent = new int[DialerServiceEvent.values().length];
        try {
            $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$bridge$DialerServiceEvent[DialerServiceEvent.GroupInfoUpdate.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$bridge$DialerServiceEvent[DialerServiceEvent.GroupLeftOrJoined.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // This table has a single entry: SEND_SMS_FROM_GROUP is 1 and every other option type
        // reads 0.
        $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$interfaces$OverFlowMenuOptionSelectListener$OptionType = new int[OverFlowMenuOptionSelectListener.OptionType.values().length];
        try {
            $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$interfaces$OverFlowMenuOptionSelectListener$OptionType[OverFlowMenuOptionSelectListener.OptionType.SEND_SMS_FROM_GROUP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        // Six request types get the numbers 1 to 6 in the order listed below. The ExitQuoteMode
        // here is a Controllable.RequestType, separate from the ChatWindowEvent constant of the
        // same name.
        $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$interfaces$Controllable$RequestType = new int[Controllable.RequestType.values().length];
        try {
            $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$interfaces$Controllable$RequestType[Controllable.RequestType.HideBottomFragments.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$interfaces$Controllable$RequestType[Controllable.RequestType.ShowLocation.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$interfaces$Controllable$RequestType[Controllable.RequestType.ShowEmojiKeyboard.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$interfaces$Controllable$RequestType[Controllable.RequestType.ShowStickers.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$interfaces$Controllable$RequestType[Controllable.RequestType.ShowGif.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$elvalio$itelmobiledialer$ims$chatWindow$interfaces$Controllable$RequestType[Controllable.RequestType.ExitQuoteMode.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
