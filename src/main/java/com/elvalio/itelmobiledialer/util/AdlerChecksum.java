/*
 * Computes a 32-bit running checksum behind the java.util.zip.Checksum interface. Both update
 * overloads feed bytes into two int sums. accumulate folds the sums after every block of up to 360
 * bytes. getValue folds them once more and packs the high sum above the low one, and reset
 * restores both sums to 65535, so an empty input yields 0xFFFFFFFF.
 */
package com.elvalio.itelmobiledialer.util;

import java.util.zip.Checksum;

public final class AdlerChecksum implements Checksum {
    private int sumLow = 65535;
    private int sumHigh = 65535;

    @Override
    public final void update(byte[] bytes, int off, int len) {
        if (bytes == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || off > bytes.length - len) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            accumulate(bytes, off, len);
        }
    }

    @Override
    public final void update(int i) {
        // Splits the int big-endian, so 0x01020304 is fed as the bytes 1, 2, 3, 4.
        update(new byte[]{(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i}, 0, 4);
    }

    @Override
    public final void reset() {
        this.sumLow = 65535;
        this.sumHigh = 65535;
    }

    @Override
    public final long getValue() {
        // This fold writes back into the fields. Example: after reset and one update with byte 1,
        // accumulate leaves sums of 1 and 65536, these fold to 1 and 1, and the result is
        // 0x00010001.
        this.sumLow = (this.sumLow & 65535) + (this.sumLow >> 16);
        this.sumHigh = (this.sumHigh & 65535) + (this.sumHigh >> 16);
        return ((this.sumHigh << 16) | this.sumLow) & 0xFFFFFFFFL;
    }

    // sums the bytes in blocks of at most 360, folding the sums after each block
    private void accumulate(byte[] bytes, int offset, int length) {
        int chunk;
        while (length > 0) {
            chunk = 360;
            if (length <= 360) {
                chunk = length;
            }
            length -= chunk;
            do {
                // Each byte is added as a signed Java value, so bytes from 0x80 up lower the sum.
                this.sumLow += bytes[offset];
                this.sumHigh += this.sumLow;
                offset++;
                chunk--;
            } while (chunk > 0);
            this.sumLow = (this.sumLow & 65535) + (this.sumLow >> 16);
            this.sumHigh = (this.sumHigh & 65535) + (this.sumHigh >> 16);
        }
    }
}
