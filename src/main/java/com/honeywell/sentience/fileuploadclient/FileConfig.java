/*
 * Carries the path of a local file, its display name and its MIME type; FileUploader requires all
 * three to be non-empty and reads the file from the path.
 */
package com.honeywell.sentience.fileuploadclient;

public class FileConfig {
    private String FileName;
    private String MimeType;
    private String FileDisplayName;

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getMimeType() {
        return MimeType;
    }

    public void setMimeType(String mimeType) {
        MimeType = mimeType;
    }

    public String getFileDisplayName() {
        return FileDisplayName;
    }

    public void setFileDisplayName(String fileDisplayName) {
        FileDisplayName = fileDisplayName;
    }
}
