package com.honeywell.tools.ssclient.opintel.helpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import timber.log.Timber;

/**
 * Helpers for gzip data.
 */
public final class GZipHelpers {

    private GZipHelpers() {
    }

    /**
     * Decompresses gzip data and decodes it as UTF-8. Data that is not gzip gives "".
     */
    public static String gunzipToUTF8String(final byte[] compressed) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileHelpers.copyFile(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Timber.e(e);
            return "";
        }
    }
}
