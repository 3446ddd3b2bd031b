/*
 * Extracts every entry of a zip archive into an output directory, creating missing directories as
 * it goes. unzipArchive opens the file, hands each entry to unzipEntry, and returns true only when
 * the archive opened and at least one entry was processed without an IOException. Each entry name
 * is resolved against the output directory and rejected if it lands outside it; a rejection or any
 * I/O error stops extraction, is logged and gives false. Entries written before the failure stay
 * on disk.
 */
package com.honeywell.tools.ssclient.dropbox.helpers;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import timber.log.Timber;

public class Zipper {

    /**
     * Blank or null paths return false before any file access.
     */
    public static boolean unzipArchive(String archiveAbsolutePathAsString, String outputDirAbsolutePathAsString){
        if(TextUtils.isEmpty(archiveAbsolutePathAsString) || TextUtils.isEmpty(outputDirAbsolutePathAsString)){
            return false;
        }
        return unzipArchive(new File(archiveAbsolutePathAsString), new File(outputDirAbsolutePathAsString));
    }

    public static boolean unzipArchive(File archive, File outputDir) {
        if(archive == null || !archive.exists()  || outputDir == null){
            return false;
        }
        try (ZipFile zipFile = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            int count = 0;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                unzipEntry(zipFile, entry, outputDir);
                count++;
            }
            // An archive with no entries gives false even though nothing failed.
            return (count > 0);
        } catch (IOException ex) {
            Timber.e(ex);
            // A RuntimeException from createDir is not caught here and reaches the caller.
            return false;
        }
    }

    private static void unzipEntry(ZipFile zipFile, ZipEntry entry, File outputDir) throws IOException {

        // Reject entries whose names resolve outside the output dir (e.g. "../")
        String outputDirPath = outputDir.getCanonicalPath();
        String entryPath = new File(outputDir, entry.getName()).getCanonicalPath();
        // Appending the separator stops a sibling with the same prefix passing, e.g. output
        // "/data/out" with an entry resolving to "/data/outside/a" is rejected.
        if (!entryPath.equals(outputDirPath) && !entryPath.startsWith(outputDirPath + File.separator)) {
            throw new IOException("Entry is outside of the output dir: " + entry.getName());
        }

        if (entry.isDirectory()) {
            createDir(new File(outputDir, entry.getName()));
            return;
        }

        File outputFile = new File(outputDir, entry.getName());
        // Needed because an archive may list a file without a separate entry for its folder.
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        try (BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
             BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {

            FileHelpers.copyFile(inputStream, outputStream);
        }
    }

    private static void createDir(File dir) {
        // mkdirs returns false when the directory already exists, so the isDirectory check keeps
        // that case from being treated as failure.
        if(!dir.mkdirs() && !dir.isDirectory()) {
            throw new RuntimeException("Cannot create dir " + dir);
        }
    }

}
