/*
 * Lists call states and maps the SIP status codes 180, 183 and 200 to their states; any other code
 * returns the state the method is called on.
 */
package com.elvalio.itelmobiledialer.util;

public enum CallState {
    INITIATING, READY, INVITE, _180_RING, _183_PROGRESS, _200_OK, INCOMING, ON_HOLD;

    public final CallState getCallState(int sipCallState) {
        switch (sipCallState) {
            case 200:
                return _200_OK;
            case 183:
                return _183_PROGRESS;
            case 180:
                return _180_RING;
            default:
                return this;
        }
    }
}
