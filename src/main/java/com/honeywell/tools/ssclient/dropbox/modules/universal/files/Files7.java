/*
 * Reads a whole text file into a list of lines, one element per line without terminators,
 * defaulting to UTF-8. An empty file yields an empty list.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal.files;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Files7 {

    private Files7() {
    }

    public static List<String> readAllLines(String filename) throws IOException {
        return readAllLines(filename, StandardCharsets.UTF_8);
    }

    /**
     * The try-with-resources closes the reader and the file stream even if decoding fails partway.
     */
    public static List<String> readAllLines(String filename, Charset cs) throws IOException {
        try (BufferedReader reader = newBufferedReader(filename, cs)) {
            List<String> result = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                result.add(line);
            }
            return result;
        }
    }

    private static BufferedReader newBufferedReader(String filename, Charset cs) throws IOException {
        // A decoder from newDecoder reports bad input rather than replacing it, so bytes that are
        // invalid in the charset raise an IOException instead of producing replacement characters.
        CharsetDecoder decoder = cs.newDecoder();
        return new BufferedReader(new InputStreamReader(new FileInputStream(filename), decoder));
    }
}
