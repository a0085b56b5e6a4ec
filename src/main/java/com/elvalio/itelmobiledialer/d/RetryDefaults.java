/*
 * Two mutable static int settings shared by the whole process, starting at 2 and 0.
 */
package com.elvalio.itelmobiledialer.d;

public final class RetryDefaults {

    public static int retryCount = 2;
    public static int failureCount = 0;
}
