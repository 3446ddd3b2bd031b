/*
 * Builds payload specs for the common ES engine. For a local package it counts the nested APK
 * entries in the zip and passes that count as a property with a file URL. For streaming it loads a
 * properties file and copies it into the spec with the remote URL.
 */
package com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdateengine;

import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.PayloadSpec;
import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.PayloadSpecs;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import timber.log.Timber;

/**
 * CommonESPayloadSpecs
 *
 */
public class CommonESPayloadSpecs implements PayloadSpecs {

    @Override
    public PayloadSpec forNonStreaming(File packageFile) throws IOException {
        // prepare properties for ARCHIVE COUNT
        Map<String, String> props = new HashMap<>();

        // Retrieve number of nested archives (normal APK)
        int count = 0;
        // try-with-resources closes the zip even when reading entries fails; an unreadable file
        // propagates IOException.
        try (ZipFile zipFile = new ZipFile(packageFile)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // The extension match ignores case and skips directories; for example, entries
                // app1.apk, dir/, lib/b.Apk and notes.txt give a count of 2.
                if (!entry.isDirectory() && "apk".equals(FileHelpers.getExtension(name).toLowerCase(Locale.ENGLISH))) {
                    count++;
                }
            }
        }
        // An archive with no APKs is stored as "0".
        props.put(CommonESUpdateEngineProperties.PROPERTY_ARCHIVE_COUNT, Integer.toString(count));

        // Create payload spec
        return PayloadSpec.newBuilder()
                .url("file://" + packageFile.getAbsolutePath())
                .properties(props).build();
    }

    @Override
    public PayloadSpec forStreaming(String updateUrl, long fileOffset, long fileSize, File extractedProperties) throws IOException {
        Properties properties = new Properties();

        // Load errors are logged and rethrown unchanged.
        try (FileInputStream fis = new FileInputStream(extractedProperties)) {
            properties.load(fis);
        } catch (Exception e) {
            Timber.e(e.getMessage());
            throw e;
        }

        Map<String, String> props = new HashMap<>();

        // The casts rely on Properties.load producing only string keys and values.
        for (Map.Entry<Object, Object> entry : properties.entrySet())
        {
            props.put((String)entry.getKey(), (String)entry.getValue());
        }

        return PayloadSpec.newBuilder()
                .url(updateUrl)
                .properties(props)
                .build();
    }

    @Override
    public String specToString(PayloadSpec spec) {
        return "<PayloadSpec url=" + spec.getUrl() + ", count=" + spec.getOffset() +
                ", properties=" + spec.getProperties().toString() + ">";
    }
}
