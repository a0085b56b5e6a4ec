/*
 * Declares an empty public final class with no fields or methods.
 */
package com.elvalio.itelmobiledialer.util;

public final class UtilPlaceholder {
}
