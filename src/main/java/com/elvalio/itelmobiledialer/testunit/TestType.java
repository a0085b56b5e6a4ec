package com.elvalio.itelmobiledialer.testunit;

/**
 * The self-tests the harness can record as started.
 */
public enum TestType {
    ALL_CONTACTS_LOADER
}
