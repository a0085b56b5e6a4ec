/*
 * Call direction; its ordinal is passed between screens, so order matters.
 */
package com.elvalio.itelmobiledialer.calllog.model;

public enum CallLogType {
    INCOMING,
    OUTGOING,
    MISSED,
    CALL_THROUGH
}
