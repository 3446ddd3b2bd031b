package com.honeywell.tools.ssclient.opintel.config;

/*
 * Names of the nested sections collected inside an intel settings section.
 */
enum OpIntelKnownAttrs {

    /**
     * Must match the nested Section name attribute exactly, since the lookup is case-sensitive.
     */
    TimeSeries,
    Metadata;
}
