package com.elvalio.itelmobiledialer.testunit;

/**
 * The stretches of work the test timer measures.
 */
public enum TimerType {
    CONTACTS
}
