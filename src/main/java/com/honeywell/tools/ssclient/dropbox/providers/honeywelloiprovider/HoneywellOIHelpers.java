package com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Builds file names in a folder that do not clash with files already there: "name.ext", then
 * "name (1).ext" up to "name (32).ext".
 */
final class HoneywellOIHelpers {

    private static final int MAX_TRIES = 32;

    private HoneywellOIHelpers() {
    }

    /**
     * Unique file for displayName, its extension taken from the name.
     */
    static File buildUniqueFile(File parent, String displayName) throws FileNotFoundException {
        final int lastDot = displayName.lastIndexOf('.');
        if (lastDot >= 0) {
            return buildUniqueFileWithExtension(parent, displayName.substring(0, lastDot),
                    displayName.substring(lastDot + 1));
        }
        return buildUniqueFileWithExtension(parent, displayName, null);
    }

    /**
     * Unique file for displayName; keeps the name's extension when it fits mimeType, otherwise
     * appends the extension of mimeType (none for a folder or an unknown type).
     */
    static File buildUniqueFile(File parent, String mimeType, String displayName) throws FileNotFoundException {
        String name = displayName;
        String ext = null;
        if (!"vnd.android.document/directory".equals(mimeType)) {
            final int lastDot = displayName.lastIndexOf('.');
            final String nameExt = lastDot >= 0 ? displayName.substring(lastDot + 1) : null;
            final String mimeTypeFromExt = nameExt == null ? null
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(nameExt.toLowerCase(Locale.ENGLISH));
            if (mimeType.equalsIgnoreCase(mimeTypeFromExt)) {
                name = displayName.substring(0, lastDot);
                ext = nameExt;
            } else {
                ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            }
        }
        return buildUniqueFileWithExtension(parent, name, ext);
    }

    private static File buildUniqueFileWithExtension(File parent, String name, String ext)
            throws FileNotFoundException {
        File file = buildFile(parent, name, ext);
        int n = 0;
        while (file.exists()) {
            if (n++ >= MAX_TRIES) {
                throw new FileNotFoundException("Failed to create unique file");
            }
            file = buildFile(parent, name + " (" + n + ")", ext);
        }
        return file;
    }

    private static File buildFile(File parent, String name, String ext) {
        return ext == null || ext.isEmpty() ? new File(parent, name) : new File(parent, name + "." + ext);
    }
}
