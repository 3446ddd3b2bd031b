/*
 * Writes downloaded firmware to files under a configurable root directory, keeping at most one
 * append-mode output stream open at a time. Every file name goes through getAbsolutePath, which
 * joins it to the root and rejects results that normalize to somewhere outside the root. getSize
 * creates the file and its folders on demand, so a downloader can read the current length first
 * and resume from it. writeBytes reopens the stream when the target file changes, and close
 * releases it.
 */
package com.honeywell.sentience.firmwaremanagement.Impl;

import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.firmwaremanagement.IStorageProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

/*****************************************************************
 *
 *  Description: ExternalStorage is an implementation for the IStorageProvider interface.
 *  This class is implemented to facility users to store the firmware to a external storage,
 *  like SD CARD or External Storage Path.
 *
 ******************************************************************/
public class ExternalStorage implements IStorageProvider {

    /**
     * A non-null writer implies a non-null file, since getOutputStream sets file before writer and
     * close clears both.
     */
    private FileOutputStream writer = null;
    private String rootPath;
    private final ICcLogger logger;
    private File file;
    
    public ExternalStorage(String rootPath, ICcLogger logger) throws FileNotFoundException {

        this.logger =  logger;
        // The path is validated before it is assigned, so a rejected path throws before the object
        // is built. setRootPath keeps the old root in the same way.
        validatePath(rootPath);
        this.rootPath = rootPath;
    }
    
    @Override
    public String getRootPath() {
        return rootPath;
    }
    
    @Override
    public void setRootPath(String rootPath) throws FileNotFoundException {
        logger.LogInfoEnter();
        validatePath(rootPath);
        this.rootPath = rootPath;
        logger.LogInfoExit();
    }
    
    @Override
    public long getSize(String fileName) throws IOException {
        logger.LogInfoEnter();
        String fullPath = getAbsolutePath(fileName);
        // Cuts at the last '/', so '/sd/fw/a.bin' gives the folder '/sd/fw', which is created
        // together with its parents if it is missing.
        String strPath = fullPath.substring(0, fullPath.lastIndexOf('/'));
        File rootDir = new File(strPath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
            logger.LogDebug("Created necessary folder structure");
        }
        File file = new File(fullPath);
        if(!file.exists()){
             // A missing file is created empty, so the first call for a file returns 0 and a
             // downloader then starts from byte 0.
             if (file.createNewFile()) {
                 logger.LogDebug("Created the Firmware file");
             }
        }
           logger.LogInfoExit();
           return file.length();
    }
    
    @Override
    public int delete(String fileName) {
        logger.LogInfo("Not Implemented");
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
        logger.LogInfoEnter();
        // When nothing is open, repeated calls do nothing.
        if(writer == null){
            return;
        }
        file = null;
        try {
            writer.close();
        } catch (IOException e) {
         logger.LogError("Error in closing the output stream",e);
        }
        writer = null;
        logger.LogInfoExit();
    }
    
    @Override
    public int writeBytes(byte[] data, int bytesRead, String fileName) throws Exception {
        logger.LogInfoEnter();
        
        // Reopens when nothing is open or when the name maps to a different path than the open
        // file. The short-circuit keeps getFile() from being read when no stream exists.
        if (writer == null  || !getAbsolutePath(fileName).equals(getFile().getAbsolutePath())) {
            close();
            getOutputStream(fileName);
        }
        writer.write(data, 0, bytesRead);
        logger.LogInfoExit();
        return 0;
    }
    
    @Override
    public OutputStream getOutputStream(String fileName) throws Exception {
        logger.LogInfoEnter();
        String fullPath = getAbsolutePath(fileName);
        file = new File(fullPath);
        // true opens the file in append mode, so new bytes go after those already stored; this is
        // how a resumed download extends a partial file.
        writer = new FileOutputStream(fullPath, true);
        logger.LogInfoExit();
        return writer;
    }
    
    private File getFile() {
        return file;
    }

    private void validatePath(String rootPath) throws FileNotFoundException {
        logger.LogInfoEnter();
        if (rootPath == null) {
            throw new IllegalArgumentException("Storage location cannot be Null");
        }
        File file = new File(rootPath);
        if (!file.exists()) {
            logger.LogError("The path provided is Invalid");
            throw new FileNotFoundException();
        }
        logger.LogInfoExit();
    }
    
    private String getAbsolutePath(String fileName) {
        logger.LogInfoEnter();
        String fullPath = null;
        // A '/' is inserted only when neither side supplies one. Root '/sd' with 'a.bin' gives
        // '/sd/a.bin', and with '/a.bin' gives the same result. An empty root makes charAt throw.
        if( rootPath.charAt(rootPath.length() -1) != '/' && fileName.charAt(0) != '/' ){
            fullPath = rootPath + '/'+fileName;
        } else {
              fullPath = rootPath + fileName;
        }
        ensureWithinRoot(fullPath);
        logger.LogInfoExit();
        return fullPath;
    }

    private void ensureWithinRoot(String fullPath) {
        // Both paths are made absolute and normalized, so '..' segments are resolved before the
        // prefix check. For example, root '/sd' with '/../etc/a' becomes '/etc/a' and is rejected.
        // startsWith compares whole path elements, so '/sdx/a' does not count as inside '/sd'.
        Path root = Paths.get(rootPath).toAbsolutePath().normalize();
        Path target = Paths.get(fullPath).toAbsolutePath().normalize();
        if (!target.startsWith(root)) {
            logger.LogError("The file path is outside the storage location");
            throw new IllegalArgumentException("File path is outside the storage location");
        }
    }

   

}
