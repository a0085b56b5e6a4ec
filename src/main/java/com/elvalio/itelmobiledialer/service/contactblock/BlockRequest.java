package com.elvalio.itelmobiledialer.service.contactblock;

public final class BlockRequest {
    /**
     * status stays -1 until the server's reply sets it.
     */
    int status = -1;
    String number;
}
