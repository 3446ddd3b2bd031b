package com.honeywell.sentience.cloud.platform;

import java.util.Arrays;

/**
 * Byte helpers for reading the sections of an exported ECC key blob.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Reads the four bytes as a little-endian int, the order the key blob's length field uses.
     */
    public static int byteArrayToInt(final byte[] bytes) {
        return (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16) | ((bytes[3] & 0xFF) << 24);
    }

    /**
     * The last bits / 8 bytes of the input.
     */
    public static byte[] rightmostBits(final byte[] bytes, final int bits) {
        final int count = bits / 8;
        return Arrays.copyOfRange(bytes, bytes.length - count, bytes.length);
    }

    /**
     * Cuts the input into consecutive pieces of size bytes each.
     */
    public static byte[][] slice(final byte[] bytes, final int size) {
        final byte[][] pieces = new byte[bytes.length / size][];
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = Arrays.copyOfRange(bytes, i * size, (i + 1) * size);
        }
        return pieces;
    }
}
