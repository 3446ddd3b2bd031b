/*
 * Computes hex-encoded SHA digests of a file's contents or of a string's bytes. Each method gets a
 * fresh MessageDigest, feeds it the data, then formats each digest byte as two lowercase hex
 * digits. The file variants stream the file through a 1024-byte buffer, so a large file is never
 * held in memory whole. Any exception, such as a missing file or an unknown algorithm, is logged
 * and the method returns the empty string, so callers must treat "" as failure.
 */
package com.honeywell.tools.ssclient.opintel.helpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Formatter;

import timber.log.Timber;

/**
 * Class to generate SHA1 and SHA256 for files and strings
 */
public class HashFunction {

    /**
     * Each constant carries the algorithm name passed to MessageDigest.getInstance; only
     * computeSHA1 reads it, while the SHA-256 methods pass "SHA-256" directly.
     */
    public enum Algorithms {
        SHA1("SHA1"),
        SHA256("SHA256");

        private final String mValue;

        Algorithms(final String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    public static String computeSHA1(final File file) {
        MessageDigest digest = null;
        String sha1 = "";
        try {
            digest = MessageDigest.getInstance(Algorithms.SHA1.getValue());
            try (InputStream fis = new BufferedInputStream(new FileInputStream(file))) {
                byte[] buffer = new byte[1024];
                int count;
                // read returns -1 at end of stream; only the count bytes actually read are hashed,
                // because the last read may fill the buffer only partly.
                while ((count = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, count);
                }
            }

            Formatter formatter = new Formatter();
            for (byte b : digest.digest()) {
                // "%02x" pads each byte to two digits, so byte 0x0a becomes "0a" and not "a"; a
                // 20-byte SHA-1 digest gives 40 characters.
                formatter.format("%02x", b);
            }
            sha1 = formatter.toString();
        } catch (Exception e) {
            Timber.e(e);
        }
        return sha1;
    }

    public static String computeSHA256(final File file) {
        MessageDigest digest = null;
        String sha256 = "";
        try {
            digest = MessageDigest.getInstance("SHA-256");
            try (InputStream fis = new BufferedInputStream(new FileInputStream(file))) {
                byte[] buffer = new byte[1024];
                int count;
                while ((count = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, count);
                }
            }

            Formatter formatter = new Formatter();
            for (byte b : digest.digest()) {
                formatter.format("%02x", b);
            }
            sha256 = formatter.toString();
        } catch (Exception e) {
            Timber.e(e);
        }
        return sha256;
    }

    public static String computeSHA256(final String toHash) {
        MessageDigest digest = null;
        String sha256 = "";
        try {
            digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so for non-ASCII text the hash depends
            // on that encoding.
            digest.update(toHash.getBytes());
            Formatter formatter = new Formatter();
            for (byte b : digest.digest()) {
                formatter.format("%02x", b);
            }
            sha256 = formatter.toString();
        } catch (Exception e) {
            Timber.e(e);
        }
        return sha256;
    }
}
