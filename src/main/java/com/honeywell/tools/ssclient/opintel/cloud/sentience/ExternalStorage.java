/*
 * Maps file names onto a root directory and sizes or deletes the files found there. setRootPath
 * must run before any other call, because getAbsolutePath reads rootPath and throws
 * NullPointerException while it is still null.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*
It describe the external storage management
*/
class ExternalStorage {
    private String rootPath;
    private FileOutputStream writer;
    private File file;


    String getRootPath() {
        return rootPath;
    }

    /**
     * Rejects a null path with IllegalArgumentException and a path that does not exist with
     * FileNotFoundException, leaving the previous root in place.
     */
    void setRootPath(String rootPath) throws FileNotFoundException {
        validatePath(rootPath);
        this.rootPath = rootPath;
    }

    /**
     * A missing file is created empty first, so a name never seen before reports 0 and exists
     * afterwards.
     */
    long getSize(String fileName) throws IOException {
        String fullPath = getAbsolutePath(fileName);
        File file = new File(fullPath);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file.length();
    }

    /**
     * Returns 1 when the file was removed and 0 otherwise, including when it did not exist.
     */
    public int delete(String filePath) {
        String fullPath = getAbsolutePath(filePath);
        File file = new File(fullPath);
        return file.delete() ? 1 : 0;
    }

    private void validatePath(String filePath) throws FileNotFoundException {
        if (filePath == null) {
            throw new IllegalArgumentException("Storage location cannot be null");
        }
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException();
        }
    }

    public String getAbsolutePath(String fileName){
        String fullPath;
        // A separator is added only when neither the root's end nor the name's start is a slash:
        // root /data with a.bin gives /data/a.bin, and root /data/ gives /data/a.bin too. An empty
        // name throws StringIndexOutOfBoundsException.
        if ((rootPath.charAt(rootPath.length() - 1) != '/') &&  (fileName.charAt(0) != '/')) {
            fullPath = rootPath + File.separator + fileName;
        } else {
            fullPath = rootPath + fileName;
        }
        return fullPath;
    }
}
