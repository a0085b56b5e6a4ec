/*
 * Writes each message to standard output as one "tag: message" line.
 */
package com.elvalio.itelmobiledialer.e2eencryption;

public final class ConsoleLog {
    static void log(String tag, String message) {
        System.out.println(tag + ": " + message);
    }
}
