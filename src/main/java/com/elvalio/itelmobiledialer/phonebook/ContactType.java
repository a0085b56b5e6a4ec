package com.elvalio.itelmobiledialer.phonebook;

/**
 * Enum for indicating the type of the contact
 */
public enum ContactType {
    /**
     * Declaration order sets ordinal(); reordering changes each constant's ordinal.
     */
    ALL,

    APP,

    APP_FOR_FORWARD,

    FAVORITE
}
