package com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.util;

/** Contains strings to be used with a package file. */
public final class PackageFiles {
    /** Name of metadata file within package. */
    public static final String METADATA_FILE_NAME = "metadata";

    /** Name of payload properties file within package. */
    public static final String PAYLOAD_PROPERTIES_FILE_NAME = "payload_properties.txt";

    /** Name of android package file within package. */
    public static final String ANDROID_PACKAGE = "apk";

    /* Prevents instantiation */
    private PackageFiles() { }
}
