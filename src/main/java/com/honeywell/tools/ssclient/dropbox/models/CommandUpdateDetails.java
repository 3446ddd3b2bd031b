/*
 * Holds the details reported back for a command update: the file and asset it touched, the asset's
 * current and new versions, and one result kept in three forms (int, long and String). It is a
 * plain mutable holder with a getter and setter per field and a toString for logging.
 */
package com.honeywell.tools.ssclient.dropbox.models;

/**
 * Details of a command update.
 */
public class CommandUpdateDetails {
    /**
     * All four strings are null until their setters run, and toString then prints them as the text
     * null.
     */
    private String mFilename;
    private String mAssetType;
    private String mAssetVersion;
    private String mAssetNewVersion;

    /**
     * Unset results keep Java defaults, 0 for the numbers and null for the string, so a reader
     * cannot tell an unset int result from a real 0.
     */
    private int mResultAsInt;
    private long mResultAsLong;
    private String mResultAsString;

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        this.mFilename = filename;
    }

    public String getAssetType() {
        return mAssetType;
    }

    public void setAssetType(String mAssetType) {
        this.mAssetType = mAssetType;
    }

    public String getAssetVersion() {
        return mAssetVersion;
    }

    public void setAssetVersion(String mAssetVersion) {
        this.mAssetVersion = mAssetVersion;
    }

    public String getAssetNewVersion() {
        return mAssetNewVersion;
    }

    public void setAssetNewVersion(String mAssetNewVersion) {
        this.mAssetNewVersion = mAssetNewVersion;
    }

    public int getResultAsInt() {
        return mResultAsInt;
    }

    public void setResultAsInt(int mResultAsInt) {
        this.mResultAsInt = mResultAsInt;
    }

    public long getResultAsLong() {
        return mResultAsLong;
    }

    public void setResultAsLong(long mResultAsLong) {
        this.mResultAsLong = mResultAsLong;
    }

    public String getResultAsString() {
        return mResultAsString;
    }

    public void setResultAsString(String mResultAsString) {
        this.mResultAsString = mResultAsString;
    }

    @Override
    public String toString() {
        return "CommandUpdateDetails{" +
                "Filename='" + mFilename + '\'' +
                ", AssetType='" + mAssetType + '\'' +
                ", AssetVersion='" + mAssetVersion + '\'' +
                ", AssetNewVersion='" + mAssetNewVersion + '\'' +
                ", ResultAsInt=" + mResultAsInt +
                ", ResultAsLong=" + mResultAsLong +
                ", ResultAsString='" + mResultAsString + '\'' +
                '}';
    }
}
