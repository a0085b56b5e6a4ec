/*
 * Gets network time from a server with one SNTP client request over UDP. requestTime sends the
 * request, reads the server's receive and transmit timestamps, and corrects for the round trip
 * using the device's monotonic clock. It then stores the result, and getNtpTime returns that
 * stored value. So getNtpTime gives 0 until a request has succeeded.
 */
package com.elvalio.itelmobiledialer.util;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public final class SntpClient
{
    /**
     * Corrected time in milliseconds since the Unix epoch at the moment the response arrived.
     */
    private long cachedNtpTime;
    /**
     * elapsedRealtime reading taken when that response arrived.
     */
    private long lastSyncElapsed;
    /**
     * Round trip minus the time the server spent between receiving and replying.
     */
    private long roundTripDelay;

    private static long readTimestampMillis(byte buffer[], int offset)
    {
        // NTP counts seconds from 1900, so 2208988800 seconds are removed to reach the Unix epoch;
        // the 32-bit fraction is scaled to milliseconds, e.g. 0x80000000 gives 500.
        return (readUnsignedInt(buffer, offset) - 2208988800L) * 1000L + (1000L * readUnsignedInt(buffer, 4 + offset)) / 0x100000000L;
    }

    private static long readUnsignedInt(byte buffer[], int offset)
    {
        // Java bytes are signed, so each is mapped back to 0..255 before the four are combined
        // big-endian into an unsigned 32-bit value in a long.
        int byte0 = buffer[offset];
        int byte1 = buffer[offset + 1];
        int byte2 = buffer[offset + 2];
        int byte3 = buffer[offset + 3];
        int unsigned3;
        int unsigned0;
        // A byte of -1 becomes 128 + (-1 & 0x7f) = 255.
        if((0x80 & byte0) == 128)
            unsigned0 = 128 + (byte0 & 0x7f);
        else
            unsigned0 = byte0;
        if((byte1 & 0x80) == 128)
            byte1 = 128 + (byte1 & 0x7f);
        if((byte2 & 0x80) == 128)
            byte2 = 128 + (byte2 & 0x7f);
        if((byte3 & 0x80) == 128)
            unsigned3 = 128 + (byte3 & 0x7f);
        else
            unsigned3 = byte3;
        return (long)unsigned0 << 24 | (long)byte1 << 16 | (long)byte2 << 8 | (long)unsigned3;
    }

    public final long getNtpTime()
    {
        return cachedNtpTime;
    }

    public final boolean requestTime(String host)
        {
            DatagramSocket socket = null;
            boolean success;
            try {
                FileLogger.debug("SntpClient", "Sending ntp request");
                socket = new DatagramSocket();
                // A reply slower than 30 seconds makes receive throw, which the catch turns into
                // false.
                socket.setSoTimeout(30000);
                InetSocketAddress address = new InetSocketAddress(host, 123);
                byte buffer[] = new byte[48];
                DatagramPacket request = new DatagramPacket(buffer, buffer.length, address);
                // 27 is 0x1B: no leap warning, version 3, client mode, as the first header byte.
                buffer[0] = 27;
                long requestTime = System.currentTimeMillis();
                // The monotonic clock measures the round trip, so a wall-clock change during the
                // request does not distort it.
                long requestTicks = SystemClock.elapsedRealtime();
                long seconds = requestTime / 1000L;
                long transmitSeconds = seconds + 2208988800L;
                // Local send time goes big-endian into the transmit field at offset 40; the server
                // echoes it back as the originate time read from offset 24.
                buffer[40] = (byte)(int)(transmitSeconds >> 24);
                buffer[41] = (byte)(int)(transmitSeconds >> 16);
                buffer[42] = (byte)(int)(transmitSeconds >> 8);
                buffer[43] = (byte)(int)(transmitSeconds >> 0);
                // The millisecond remainder is scaled to a 2^32 fraction, so 250 ms gives
                // 0x40000000.
                long transmitFraction = ((requestTime - seconds * 1000L) * 0x100000000L) / 1000L;
                buffer[44] = (byte)(int)(transmitFraction >> 24);
                buffer[45] = (byte)(int)(transmitFraction >> 16);
                buffer[46] = (byte)(int)(transmitFraction >> 8);
                buffer[47] = (byte)(int)(255.0D * Math.random());
                socket.send(request);
                FileLogger.debug("SntpClient", (new StringBuilder("NTP Request using udp to Host: ")).append(host).append(" sent.").toString());
                // The response overwrites the request in the same 48-byte buffer.
                DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                socket.receive(response);
                FileLogger.debug("SntpClient", (new StringBuilder("received ntp response from : ")).append(response.getSocketAddress()).toString());
                long responseTicks = SystemClock.elapsedRealtime();
                long roundTrip = responseTicks - requestTicks;
                // Wall-clock arrival time, derived as send time plus the monotonic round trip.
                long responseTime = roundTrip + requestTime;
                long originateTime = readTimestampMillis(buffer, 24);
                long receiveTime = readTimestampMillis(buffer, 32);
                long transmitTime = readTimestampMillis(buffer, 40);
                // Adds the standard offset ((T2-T1)+(T3-T4))/2 to the arrival time: with T1=1000,
                // T2=1600, T3=1610 and T4=1050, the offset is (600+560)/2=580, giving 1630.
                long ntpTime = responseTime + ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2L;
                cachedNtpTime = ntpTime;
                lastSyncElapsed = responseTicks;
                // For the same example: 50 ms round trip minus 10 ms at the server leaves 40 ms.
                roundTripDelay = roundTrip - (transmitTime - receiveTime);
                FileLogger.debug("SntpClient", "NTP response parsed and updated local variables");
                success = true;
            }
            catch(java.lang.Exception exception) {
                    // Any failure, including an unknown host or a timeout, returns false and
                    // leaves the stored fields unchanged.
                    FileLogger.error("SntpClient", (new StringBuilder("request time failed: ")).append(exception).toString());
                    success = false;
            }
            finally {
                // Null only when creating the socket itself failed.
                if(socket != null)
                    socket.close();
            }
            return success;
    }
}
