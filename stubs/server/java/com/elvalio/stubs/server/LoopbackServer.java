package com.elvalio.stubs.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A TCP port of 127.0.0.1 that serves each connection on its own daemon thread; the money and
 * top-up replacements (local test servers) extend it.
 */
abstract class LoopbackServer {
    private final ServerSocket server;

    /** Binds a free loopback port; listen starts taking connections. */
    LoopbackServer() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    /** Accepts connections on a thread named after name, once the subclass is set up. */
    final void listen(String name) {
        Thread t = new Thread(() -> accept(name), name + "Server-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void accept(String name) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), name + "Client-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection, on its own thread; closes the socket when done. */
    abstract void serve(Socket socket);
}
