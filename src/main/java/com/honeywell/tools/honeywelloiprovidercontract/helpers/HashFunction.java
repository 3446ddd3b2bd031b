/*
 * Computes SHA-1 and SHA-256 digests of a file's contents or of a string and renders each as
 * lowercase hex. The file variants stream the file through a 1024-byte buffer into MessageDigest,
 * while the string variants digest the string's bytes in one update. Every method catches any
 * exception, logs it under TAG and returns EMPTY_STRING instead of throwing, so an empty result is
 * the failure signal.
 */
package com.honeywell.tools.honeywelloiprovidercontract.helpers;

import android.util.Log;

import com.honeywell.tools.honeywelloiprovidercontract.constants.IConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Formatter;

public class HashFunction implements IConstants{

    public static String computeSHA1(File file) {

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");

            // try-with-resources closes the stream even when read throws. read returns -1 at end
            // of file, and only the first bytesRead bytes are fed to the digest, because the last
            // read usually fills the buffer only partly.
            try (InputStream fis = new BufferedInputStream(new FileInputStream(file))) {
                byte[] buffer = new byte[1024];
                while (true) {
                    final int bytesRead = fis.read(buffer);
                    if (bytesRead == -1)
                        break;
                    digest.update(buffer, 0, bytesRead);
                }
            }
            Formatter formatter = new Formatter();

            for (byte b :
                    digest.digest()) {
                // Each byte becomes exactly two hex digits, and %x treats a byte as unsigned, so
                // -1 formats as "ff". The 20-byte SHA-1 digest therefore gives 40 characters.
                formatter.format("%02x", b);
            }
            return formatter.toString();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return EMPTY_STRING;      // in case hash function fails, return empty string

    }

    public static String computeSHA1(String string) {

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            // getBytes uses the platform default charset, so the same text hashes the same only
            // where that charset matches. A null string throws here and ends in the empty-string
            // return.
            digest.update(string.getBytes());
            Formatter formatter = new Formatter();

            for (byte b :
                    digest.digest()) {
                formatter.format("%02x", b);
            }
            return formatter.toString();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return EMPTY_STRING;      // in case hash function fails, return empty string
    }


    public static String computeSHA256(File file) {

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream fis = new BufferedInputStream(new FileInputStream(file))) {
                byte[] buffer = new byte[1024];
                while (true) {
                    final int bytesRead = fis.read(buffer);
                    if (bytesRead == -1)
                        break;
                    digest.update(buffer, 0, bytesRead);
                }
            }
            Formatter formatter = new Formatter();

            for (byte b :
                    digest.digest()) {
                // Uses the same two-digit hex encoding; the 32-byte SHA-256 digest yields 64
                // characters.
                formatter.format("%02x", b);
            }
            return formatter.toString();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return EMPTY_STRING;      // in case hash function fails, return empty string

    }

    public static String computeSHA256(String string) {

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(string.getBytes());
            Formatter formatter = new Formatter();

            for (byte b :
                    digest.digest()) {
                formatter.format("%02x", b);
            }
            return formatter.toString();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return EMPTY_STRING;      // in case hash function fails, return empty string
    }
}
