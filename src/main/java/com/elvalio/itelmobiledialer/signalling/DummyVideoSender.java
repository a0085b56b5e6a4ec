/*
 * Sends fifteen UDP packets of filler data to the remote address, one every 250 ms, each a
 * randomly cut copy of a labelled fixed text so that packet sizes vary. The task runs once and
 * ends after about 3.75 seconds. It neither opens nor closes the socket; when the socket is null
 * or closed the packets are skipped, but the loop still runs all 15 rounds.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.FileLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

final class DummyVideoSender implements Runnable {
    final SipProvider provider;
    final InetSocketAddress remoteAddress;
    final DatagramSocket socket;

    DummyVideoSender(SipProvider provider, InetSocketAddress remoteAddress, DatagramSocket socket) {
        this.provider = provider;
        this.remoteAddress = remoteAddress;
        this.socket = socket;
    }

    @Override
    public final void run() {
        String dummy = "54686520636f6e74726f6c7320617474726962757465206164647320766964656f20636f6e74726f6c732c206c696b6520706c61792c2070617573652c20616e6420766f6c756d652e20204974206973206120676f6f64206964656120746f20616c7761797320696e636c75646520776964746820616e642068656967687420617474726962757465732e2049662068656967687420616e6420776964746820617265206e6f74207365742c207468652070616765206d6967687420666c69636b6572207768696c652074686520766964656f206c6f6164732e2020546865203c736f757263653e20656c656d656e7420616c6c6f777320796f7520746f207370656369667920616c7465726e617469766520766964656f2066696c6573207768696368207468652062726f77736572206d61792063686f6f73652066726f6d2e205468652062726f777365722077696c6c2075736520746865206669727374207265636f676e697a656420666f726d61742e20205468652074657874206265747765656e20746865203c766964656f3e20616e64203c2f766964656f3e20746167732077696c6c206f6e6c7920626520646973706c6179656420696e2062726f7773657273207468617420646f206e6f7420737570706f727420746865203c766964656f3e20656c656d656e742e";

        // Each payload starts with "DUMMY-VIDEO-" plus the round number, so the rounds can be told
        // apart in the data.
        for (int i = 0; i < 15; i++) {
            String data = "DUMMY-VIDEO-" + i + "-" + dummy;
            byte[] buff = data.getBytes();
            // With a non-negative random value r, the length is 30 + r % (buff.length - 40), which
            // ranges from 30 up to buff.length - 11. For a 100-byte buffer that is 30 to 89 bytes.
            // The 14- or 15-byte label always fits, and only the tail of the hex text is cut.
            int length = 30 + DialerUtils.randomNonNegativeInt() % (buff.length - 40);
            DatagramPacket packet = new DatagramPacket(buff, length);
            packet.setSocketAddress(remoteAddress);

            try {
                if (socket != null && !socket.isClosed()) {
                    socket.send(packet);
                    FileLogger.warn("SIPProvider", "Sending dummy video data to create video channel. dataLength: " + length);
                }
                // An exception from send jumps past this sleep, so the next round follows at once.
                Thread.sleep(250);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }
}
