package com.elvalio.itelmobiledialer.util.databaseUtil;

/**
 * The reads DatabaseTaskRunner can run in the background.
 */
public enum DBTaskIdentifier {
    /** group_table row by group id. */
    ReadGroupById,
    /** The message (one-to-one or group) whose ocid is the argument. */
    ReadMessageByOCID
}
