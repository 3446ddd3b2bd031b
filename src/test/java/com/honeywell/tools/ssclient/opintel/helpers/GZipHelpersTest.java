package com.honeywell.tools.ssclient.opintel.helpers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GZipHelpersTest {

    static byte[] gzip(final String text) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    public void roundTripKeepsUtf8Text() throws IOException {
        final String text = "MIIB\u00e9\u4e2d\nline two\n";
        assertEquals(text, GZipHelpers.gunzipToUTF8String(gzip(text)));
    }

    @Test
    public void dataThatIsNotGzipGivesEmptyText() {
        assertEquals("", GZipHelpers.gunzipToUTF8String("plain text".getBytes(StandardCharsets.UTF_8)));
    }
}
