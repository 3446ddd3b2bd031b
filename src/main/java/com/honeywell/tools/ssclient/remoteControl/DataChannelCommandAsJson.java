/*
 * Gson-mapped holder for one file-explorer command from the data channel. Each string field is
 * filled from the JSON key named in its SerializedName annotation. getFileCommands turns the
 * command text into a DataChannelCommands constant, and isValid checks that every key was present.
 */
package com.honeywell.tools.ssclient.remoteControl;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * DataChannel Command JSON Parser to get fileCommand and file data
 */
class DataChannelCommandAsJson {
    @Expose
    @SerializedName("fileCommand")
    private String mFileCommands;

    @Expose
    @SerializedName("fileType")
    private String mFileType;

    @Expose
    @SerializedName("fileSize")
    private String mFileSize;

    @Expose
    @SerializedName("filePath")
    private String mFilePath;

    @Expose
    @SerializedName("fileNames")
    private String mFileNames;

    @Expose
    @SerializedName("checkSum")
    private String mCheckSum;

    @Expose
    @SerializedName("fileData")
    private String mFileData;

    /**
     * Converts the mFileCommands to an enum object
     *
     * @return DataChannelCommands
     */
    public DataChannelCommands getFileCommands() {
        DataChannelCommands command;
        try {
            // Upper-cases with the English locale and matches constant names, so "file_upload"
            // becomes FILE_UPLOAD and "data" becomes DATA. Text that matches no constant falls
            // back to NoOp. This includes "noop", which upper-cases to NOOP and does not equal the
            // mixed-case NoOp.
            command = DataChannelCommands.valueOf(mFileCommands.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException exception) {
            command = DataChannelCommands.NoOp;
        }
        return command;
    }

    /**
     * Returns String data
     *
     * @return String
     */
    public String getFileData() {
        return mFileData;
    }

    /**
     * Returns String filetype
     *
     * @return String
     */
    public String getFileType() {
        return mFileType;
    }

    /**
     * Returns String fileSize
     *
     * @return String
     */
    public String getFileSize() {
        return mFileSize;
    }

    /**
     * Returns String FilePath
     *
     * @return String
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Returns String FileName
     *
     * @return String
     */
    public String getFileNames() {
        return mFileNames;
    }

    /**
     * Returns String checkSum
     *
     * @return String
     */
    public String getCheckSum() {
        return mCheckSum;
    }

    @Override
    public String toString() {
        // The output includes the whole fileData payload, so it can be as long as the encoded
        // chunk.
        return "DataChannelCommandAsJson{" +
                "DataChannelCommands='" + mFileCommands + '\'' +
                ", FileType=" + mFileType + '\'' +
                ", FileSize='" + mFileSize + '\'' +
                ", FilePath='" + mFilePath + '\'' +
                ", FileNames='" + mFileNames + '\'' +
                ", CheckSum='" + mCheckSum + '\'' +
                ", FileData='" + mFileData + '\'' +
                '}';
    }

    public boolean isValid() {
        // Only the command must be non-empty. The other fields only need to be present, so an
        // empty string passes for them, while a key missing from the JSON leaves its field null
        // and fails the check.
        if (TextUtils.isEmpty(mFileCommands)) {
            return false;
        }
        if (mFileType == null) {
            return false;
        }
        if (mFileSize == null) {
            return false;
        }
        if (mFilePath == null) {
            return false;
        }
        if (mFileNames == null) {
            return false;
        }
        if (mCheckSum == null) {
            return false;
        }
        if (mFileData == null) {
            return false;
        }

        return true;
    }
}
