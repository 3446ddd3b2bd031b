package com.honeywell.tools.ssclient.remoteControl;

/**
 * Status codes sent back to the remote file explorer for each file operation; 0 is success.
 */
enum FileExplorerErrorCodeConstants {
    SUCCESS(0),
    UPLOAD_PATH_CAN_NOT_BE_ACCESSED(1),
    UPLOAD_DIRECTORY_FILE_DOES_NOT_EXISTS(2),
    UPLOAD_OPERATION_FAILED(3),
    FAILED_TO_CREATE_FILE(4),
    INSUFFICIENT_DISK_SPACE(5),
    DOWNLOAD_PATH_CAN_NOT_BE_ACCESSED(6),
    DOWNLOAD_DIRECTORY_FILE_DOES_NOT_EXISTS(7),
    DOWNLOAD_OPERATION_FAILED(8),
    DELETE_PATH_CAN_NOT_BE_ACCESSED(9),
    DELETE_DIRECTORY_FILE_DOES_NOT_EXISTS(10),
    DELETE_OPERATION_FAILED(11);

    private final int mValue;

    FileExplorerErrorCodeConstants(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
