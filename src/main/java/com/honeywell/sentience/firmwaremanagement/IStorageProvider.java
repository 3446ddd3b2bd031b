package com.honeywell.sentience.firmwaremanagement;

import java.io.FileNotFoundException;
import java.io.OutputStream;

/*****************************************************************
 *
 *  Description: IStorageProvider interface defines the contract for a class that
 * writes a given set of bytes to a given storage location.
 *  Setter method writeBytes method will update the file at the given storage location with the data.
 *
 ******************************************************************/
public interface IStorageProvider {

    /**
     * Return the root path to which files needs to be downloaded.
     *
     * @return The root path to which download destination is configured.
     */
    String getRootPath();
    /**
     * @param rootPath to which firmware files needs to be downloaded.
     */
    void setRootPath(String rootPath) throws FileNotFoundException;
    
    long getSize(String path) throws Exception;
    
    int delete(String path);
    
    void close();
    
    int writeBytes(byte[] data, int bytesRead, String path) throws Exception;
    
    OutputStream getOutputStream(String path) throws Exception;

}
