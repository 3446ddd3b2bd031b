package com.honeywell.tools.ssclient.opintel.helpers;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * File and file name helpers. The loaders never throw: a missing or unreadable file gives an
 * empty result. The copy and delete helpers throw IOException on failure.
 */
public final class FileHelpers {

    private static final int BUFFER_SIZE = 8192;

    private FileHelpers() {
    }

    /**
     * Copies the rest of the input to the output. Neither stream is closed.
     */
    public static void copyFile(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Copies source over destination, creating or truncating destination.
     */
    public static void copyFileOrThrow(final File source, final File destination) throws IOException {
        try (InputStream in = new FileInputStream(source)) {
            copyToFileOrThrow(in, destination);
        }
    }

    public static void copyToFileOrThrow(final InputStream in, final File destination) throws IOException {
        try (OutputStream out = new FileOutputStream(destination)) {
            copyFile(in, out);
        }
    }

    public static void copyToFileOrThrow(final byte[] data, final File destination) throws IOException {
        copyToFileOrThrow(new ByteArrayInputStream(data), destination);
    }

    /**
     * Deletes a file, or a directory with everything in it. A file that does not exist is an
     * error.
     */
    public static void forceDelete(final File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
            return;
        }
        if (!file.exists()) {
            throw new FileNotFoundException("File does not exist: " + file);
        }
        if (!file.delete()) {
            throw new IOException("Unable to delete file: " + file);
        }
    }

    /**
     * Deletes a directory and its contents. A directory that does not exist is left alone.
     */
    public static void deleteDirectory(final File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        final File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("Failed to list contents of " + directory);
        }
        for (File file : files) {
            forceDelete(file);
        }
        if (!directory.delete()) {
            throw new IOException("Unable to delete directory " + directory);
        }
    }

    /**
     * Returns the folder basePath/name, made if needed, or null if it cannot be made.
     */
    public static File generateFolder(final String name, final String basePath) {
        final File folder = new File(basePath, name);
        if (folder.isDirectory() || folder.mkdirs()) {
            return folder;
        }
        Timber.e("Unable to create folder %s", folder.getPath());
        return null;
    }

    /**
     * Total size of the files under a folder, counted through its subfolders.
     */
    public static long getFolderSize(final File folder) {
        long size = 0;
        final File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            size += file.isDirectory() ? getFolderSize(file) : file.length();
        }
        return size;
    }

    /**
     * The name after the last path separator: "a/b/c.txt" gives "c.txt".
     */
    public static String getName(final String fileName) {
        if (fileName == null) {
            return null;
        }
        return fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
    }

    /**
     * The name without its path and its last extension: "a/b/c.tar.gz" gives "c.tar".
     */
    public static String getBaseName(final String fileName) {
        return removeExtension(getName(fileName));
    }

    /**
     * The text after the last dot of the name, or "" if the name has no dot: "a/b.c/d" gives "".
     */
    public static String getExtension(final String fileName) {
        if (fileName == null) {
            return null;
        }
        final int index = indexOfExtension(fileName);
        return index == -1 ? "" : fileName.substring(index + 1);
    }

    /**
     * The name with its last extension removed: "image.jpg" gives "image".
     */
    public static String removeExtension(final String fileName) {
        if (fileName == null) {
            return null;
        }
        final int index = indexOfExtension(fileName);
        return index == -1 ? fileName : fileName.substring(0, index);
    }

    private static int indexOfExtension(final String fileName) {
        final int dot = fileName.lastIndexOf('.');
        final int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return dot > separator ? dot : -1;
    }

    /**
     * A FAT name is not empty, is not "." or "..", and has no control characters and none of
     * " * / : < > ? \ |.
     */
    public static boolean isValidFatFilename(final String name) {
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            if (c < 0x20 || c == 0x7F || "\"*/:<>?\\|".indexOf(c) != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * The whole stream as UTF-8 text, or "" if it cannot be read. The stream is not closed.
     */
    public static String loadFileAsString(final InputStream in) {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyFile(in, out);
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            Timber.e(e);
            return "";
        }
    }

    public static String loadFileAsString(final String path) {
        return new String(loadFileAsBytes(path), StandardCharsets.UTF_8);
    }

    /**
     * The file's bytes, or an empty array if it is missing or cannot be read.
     */
    public static byte[] loadFileAsBytes(final String path) {
        try (InputStream in = new FileInputStream(path)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyFile(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            Timber.e(e);
            return new byte[0];
        }
    }

    public static String loadFileFromAssetsAsString(final Context context, final String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return loadFileAsString(in);
        } catch (IOException e) {
            Timber.e(e);
            return "";
        }
    }

    /**
     * The first line of the file, or "" if it is missing, empty or cannot be read.
     */
    public static String getFirstLineFromFileWithFileReader(final String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            final String line = reader.readLine();
            return line == null ? "" : line;
        } catch (IOException e) {
            Timber.e(e);
            return "";
        }
    }
}
