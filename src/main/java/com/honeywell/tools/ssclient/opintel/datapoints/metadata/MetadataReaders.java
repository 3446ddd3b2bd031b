package com.honeywell.tools.ssclient.opintel.datapoints.metadata;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import timber.log.Timber;

/**
 * Reads "key : value" files such as /proc/cpuinfo.
 */
abstract class MetadataReaders {

    /**
     * Each line with a colon gives its trimmed key and value; a key may repeat. An unreadable file
     * gives an empty map.
     */
    Multimap<String, String> propertiesFromLinuxFile(final String path) {
        final Multimap<String, String> properties = ArrayListMultimap.create();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                final int colon = line.indexOf(':');
                if (colon > 0) {
                    properties.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        } catch (IOException e) {
            Timber.e(e, "propertiesFromLinuxFile %s", path);
        }
        return properties;
    }
}
