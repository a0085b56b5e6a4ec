/*
 * Kind of logged call, decoded by CallLogEntry from the calltype column.
 */
package com.elvalio.itelmobiledialer.calllog.model;

public enum CallType {
    PUSH,
    PAID,
    PHONE_LOG
}
