/*
 * Adds data classification tags to the base upload description, which FileUploader sends as a JSON
 * array in a request to the v2 endpoint.
 */
package com.honeywell.sentience.fileuploadclient;

/**
 * Tags must be non-null for the FileConfigV2 UploadFile overload to proceed; an empty array is
 * accepted.
 */
public class FileConfigV2 extends FileConfig{

    private String[] DataClassificationTags;

    public String[] getDataClassificationTags() {
        return DataClassificationTags;
    }

    public void setDataClassificationTags(String[] dataClassificationTags) {
        DataClassificationTags = dataClassificationTags;
    }
}
