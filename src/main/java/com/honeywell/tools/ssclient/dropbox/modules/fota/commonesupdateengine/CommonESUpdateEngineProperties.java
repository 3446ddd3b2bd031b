/*
 * Property keys shared by the payload specs and the engine: archive count, archive version and
 * output directory path.
 */
package com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdateengine;

/**
 * CommonESUpdateEngineProperties
 *
 */
public final class CommonESUpdateEngineProperties {

    // properties
    public static final String PROPERTY_ARCHIVE_COUNT = "ARCHIVE_COUNT";
    public static final String PROPERTY_ARCHIVE_VERSION = "ARCHIVE_VERSION";
    public static final String PROPERTY_OUTPUT_DIR_ABSOLUTE_PATH = "OUTPUT_DIR_ABSOLUTE_PATH";

    private CommonESUpdateEngineProperties(){}
}
