package com.elvalio.itelmobiledialer.service.contactblock;

public final class ContactPosition {
    /**
     * position starts at -1, outside any valid list index.
     */
    int position = -1;
    String label;
}
