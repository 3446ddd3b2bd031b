package com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine.util;

import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.PayloadSpec;
import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.util.PackageFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Payload specs of an A/B OTA package: a zip that holds the payload stored uncompressed, and its
 * properties as KEY=VALUE lines.
 */
public class PayloadSpecs implements com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.PayloadSpecs {

    private static final String PAYLOAD_BINARY_FILE_NAME = "payload.bin";
    private static final int LOCAL_FILE_HEADER_SIGNATURE = 0x04034b50;
    private static final int LOCAL_FILE_HEADER_SIZE = 30;

    /**
     * The engine reads the payload in place, so the spec gives where it starts in the package.
     */
    @Override
    public PayloadSpec forNonStreaming(File packageFile) throws IOException {
        Map<String, String> properties = new HashMap<>();
        long payloadSize;
        try (ZipFile zipFile = new ZipFile(packageFile)) {
            ZipEntry payload = zipFile.getEntry(PAYLOAD_BINARY_FILE_NAME);
            ZipEntry props = zipFile.getEntry(PackageFiles.PAYLOAD_PROPERTIES_FILE_NAME);
            if (payload == null || props == null || payload.getMethod() != ZipEntry.STORED) {
                throw new IOException("Invalid update package " + packageFile.getName());
            }
            payloadSize = payload.getCompressedSize();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    zipFile.getInputStream(props), StandardCharsets.UTF_8))) {
                readProperties(reader, properties);
            }
        }
        return PayloadSpec.newBuilder()
                .url("file://" + packageFile.getAbsolutePath())
                .offset((int) findPayloadOffset(packageFile))
                .size(payloadSize)
                .properties(properties)
                .build();
    }

    @Override
    public PayloadSpec forStreaming(String updateUrl, long fileOffset, long fileSize, File extractedProperties) throws IOException {
        Map<String, String> properties = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(extractedProperties), StandardCharsets.UTF_8))) {
            readProperties(reader, properties);
        }
        return PayloadSpec.newBuilder()
                .url(updateUrl)
                .offset((int) fileOffset)
                .size(fileSize)
                .properties(properties)
                .build();
    }

    @Override
    public String specToString(PayloadSpec spec) {
        return "<PayloadSpec url=" + spec.getUrl() + ", offset=" + spec.getOffset()
                + ", size=" + spec.getSize() + ", properties=" + spec.getProperties() + ">";
    }

    private static void readProperties(BufferedReader reader, Map<String, String> properties) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            int eq = line.indexOf('=');
            if (eq > 0) properties.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }

    /**
     * Walks the local file headers up to the payload entry and gives where its data begins.
     */
    private static long findPayloadOffset(File packageFile) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(packageFile, "r");
             ZipFile zipFile = new ZipFile(packageFile)) {
            long pos = 0;
            while (pos + LOCAL_FILE_HEADER_SIZE <= file.length()) {
                file.seek(pos);
                if (Integer.reverseBytes(file.readInt()) != LOCAL_FILE_HEADER_SIGNATURE) break;
                file.seek(pos + 6);
                int flags = Short.reverseBytes(file.readShort()) & 0xffff;
                file.seek(pos + 26);
                int nameLength = Short.reverseBytes(file.readShort()) & 0xffff;
                int extraLength = Short.reverseBytes(file.readShort()) & 0xffff;
                byte[] name = new byte[nameLength];
                file.readFully(name);
                long dataStart = pos + LOCAL_FILE_HEADER_SIZE + nameLength + extraLength;
                String entryName = new String(name, StandardCharsets.UTF_8);
                if (entryName.equals(PAYLOAD_BINARY_FILE_NAME)) return dataStart;
                ZipEntry entry = zipFile.getEntry(entryName);
                if (entry == null) break;
                // a data descriptor follows the data when bit 3 is set
                pos = dataStart + entry.getCompressedSize() + ((flags & 8) != 0 ? 16 : 0);
            }
        }
        throw new IOException("Payload not found in " + packageFile.getName());
    }
}
