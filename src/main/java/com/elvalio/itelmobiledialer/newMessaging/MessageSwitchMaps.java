/*
 * Declares an empty package-private final class with no members.
 */
package com.elvalio.itelmobiledialer.newMessaging;

final class MessageSwitchMaps {

}
