/*
 * Wraps either a named readable file or an existing InputStream in a BufferedReader. Builder
 * checks its input when constructed, so bad arguments fail early, and build chooses the source by
 * whether a filename was given.
 */
package com.honeywell.tools.ssclient.opintel.helpers;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

public final class BufferedReaderFactory {
    public static final class Builder {
        final String mFilename;
        final File mFileForFilename;
        final InputStream mInputStream;

        /**
         * Rejects null or empty names and files that are missing or unreadable, throwing
         * IllegalArgumentException without a message; the file may still vanish before build,
         * which then throws FileNotFoundException.
         */
        public Builder(final String filename) {
            if (TextUtils.isEmpty(filename)) {
                throw new IllegalArgumentException();
            }
            mFilename = filename;
            mInputStream = null;
            mFileForFilename = new File(filename);
            if (!mFileForFilename.exists() || !mFileForFilename.canRead()) {
                throw new IllegalArgumentException();
            }
        }

        public Builder(final InputStream is) {
            Objects.requireNonNull(is);
            mFilename = null;
            mFileForFilename = null;
            mInputStream = is;
        }

        /**
         * A FileInputStream argument binds here rather than to the InputStream overload, with the
         * same effect.
         */
        public Builder(final FileInputStream is) {
            Objects.requireNonNull(is);
            mFilename = null;
            mFileForFilename = null;
            mInputStream = is;
        }

        public BufferedReader build() throws FileNotFoundException {
            BufferedReader br;
            if (mFilename != null) {
                FileReader fr = new FileReader(mFileForFilename);
                br = new BufferedReader(fr);
            } else {
                // Without a charset, InputStreamReader decodes with the platform default encoding,
                // as FileReader does above.
                br = new BufferedReader(new InputStreamReader(mInputStream));
            }
            return br;
        }
    }
}
