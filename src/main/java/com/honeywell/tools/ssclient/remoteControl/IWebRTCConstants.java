/*
 * Constants for the WebRTC remote session: peer and buffer limits, storage root paths and their
 * display names, JSON and command keys, and the path lists used to filter the file tree.
 * FileExplorerHelpers implements this interface so it can use them unqualified.
 */
package com.honeywell.tools.ssclient.remoteControl;

interface IWebRTCConstants {
    int MAX_PEER = 5;
    /**
     * The buffer marks are in bytes: 1,048,576 for the high mark and 524,288 for the low mark,
     * which is half the high mark.
     */
    int DATACHANNEL_BUFFER_HIGH_WATER_MARK = 1024 * 1024;
    int DATACHANNEL_BUFFER_LOW_WATER_MARK = 1024 * 512;

    String IPSM_CARD = "IPSM card";
    String IPSM_CARD_PATH = "/storage/IPSM";
    String IPSM_CARD_PATH_ANDROID_11 = "/storage/4950-534d";
    String INTERNAL_SDCARD_PATH = "/storage/emulated/0";

    String DIR_STORAGE = "/storage";
    String SDCARD = "SD card";
    String INTERNAL_SHARED_STORAGE = "Internal shared storage";

    String CANDIDATE_SRFLX = "srflx";
    String CANDIDATE_RELAY = "relay";
    String CANDIDATE_PRFLX = "prflx";
    String TRANSPORT_ERROR = "transport error";

    String FILE_PATH = "path";

    String FILE_TYPE = "type";

    String FILE_NAME = "fileName";

    String FILE_DATA = "data";

    String FILE_SIZE = "size";

    String FILE_DELETE = "FILE_DELETE";

    String FILE_COMMAND = "fileCommand";
    String FILE_DOWNLOAD = "FILE_DOWNLOAD";
    String FILE_UPLOAD = "FILE_UPLOAD";
    String FILE_CHECKSUM = "checkSum";

    String ZIP_FILENAME = ".TEST.zip";
    String ZIP_EXTENSION = ".zip";
    /**
     * This is 64,000 bytes, a decimal multiple, not 65,536.
     */
    int CHUNK_SIZE = 64 * 1000;

    String OPERATION_TYPE_IMAGE = "image";
    String OPERATION_TYPE_FILE = "file";

    String OPERATION_TYPE_KEYPAD = "keypad";

    String[] VISIBLE_PATHS = {INTERNAL_SDCARD_PATH, IPSM_CARD_PATH};
    /**
     * getFileStructureData hides these paths and PROVISIONING_STATE_PATHS from non-owners.
     * isValidPathToAccess rejects any path that equals an entry of the array it is given or sits
     * below one.
     */
    String[] INVISIBLE_PATHS = {INTERNAL_SDCARD_PATH + "/Android", IPSM_CARD_PATH + "/Android", "/storage/self"};

    String[] PROVISIONING_STATE_PATHS = {INTERNAL_SDCARD_PATH + "/honeywell", IPSM_CARD_PATH + "/honeywell"};
}
