package com.honeywell.sentience.firmwaremanagement;

/*****************************************************************
 *
 *  Description: DownloadErrorCode enum defines the list of supported
 *  Error code that will be encountered when firmware download is attempted.
 *
 ******************************************************************/
public enum DownloadErrorCode {
    BAD_REQUEST,
    INTERNAL_SERVER_SERVER,
    NOT_FOUND,
    SERVICE_UNAVAILABLE
}
