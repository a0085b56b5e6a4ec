/*
 * Sends one text message, wrapped in a ByteArray, through the service's signalling layer on its
 * own thread; if signalling does not exist yet, the message is dropped.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.ByteArray;

final class ContactQueryThread extends Thread {

    final DialerService service;
    final String message;

    ContactQueryThread(DialerService service, String message){
        this.service = service;
        this.message = message;
    }
    @Override
    public void run() {
        if (service.signalling != null){
            service.signalling.sendMessage(new ByteArray(message));
        }
    }
}
