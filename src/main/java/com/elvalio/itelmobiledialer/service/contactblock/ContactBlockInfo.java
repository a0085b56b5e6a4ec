/*
 * Holds a phone number with a block status that starts at -1.
 */
package com.elvalio.itelmobiledialer.service.contactblock;

public final class ContactBlockInfo {
    String number;
    int status = -1;
}
