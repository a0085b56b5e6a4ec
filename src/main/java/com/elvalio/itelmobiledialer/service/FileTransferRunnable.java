package com.elvalio.itelmobiledialer.service;

/**
 * Sends a file to destination over the signalling's RTP file transfer.
 */
final class FileTransferRunnable implements Runnable {

    final DialerService service;
    final String destination;
    final String filePath;

    FileTransferRunnable(DialerService service, String destination, String filePath) {
        this.service = service;
        this.destination = destination;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        if (service.signalling != null) {
            service.signalling.rtpFileTransfer.sendFile(destination, filePath);
        }
    }
}
