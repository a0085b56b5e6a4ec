/*
 * Empty final class with no fields or methods.
 */
package com.elvalio.itelmobiledialer.defaultsmsappchange;

public final class SmsAppHelper {
}
