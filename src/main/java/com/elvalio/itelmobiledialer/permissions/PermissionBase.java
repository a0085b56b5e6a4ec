/*
 * Declares an empty package-private abstract class with no members of its own.
 */
package com.elvalio.itelmobiledialer.permissions;

abstract class PermissionBase {
}
