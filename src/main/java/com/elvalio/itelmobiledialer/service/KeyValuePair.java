/*
 * Holds one key string and one value string, both package-visible and mutable.
 */
package com.elvalio.itelmobiledialer.service;

public final class KeyValuePair {
    String key, value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
