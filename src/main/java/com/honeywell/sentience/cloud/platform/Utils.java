package com.honeywell.sentience.cloud.platform;

import java.util.Arrays;

/**
 * Byte helpers for reading an ECC key blob: a little-endian header, then equal sections.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Reads up to four bytes as a little-endian unsigned int.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * The last bits / 8 bytes of data.
     */
    public static byte[] rightmostBits(byte[] data, int bits) {
        int count = bits / 8;
        return Arrays.copyOfRange(data, data.length - count, data.length);
    }

    /**
     * Cuts data into consecutive sections of size bytes each.
     */
    public static byte[][] slice(byte[] data, int size) {
        byte[][] sections = new byte[data.length / size][];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = Arrays.copyOfRange(data, i * size, (i + 1) * size);
        }
        return sections;
    }
}
