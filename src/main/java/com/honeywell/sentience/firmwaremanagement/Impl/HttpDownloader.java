/*
 * Fetches firmware over HTTP into a storage provider, resuming partial files. downloadFirmware
 * asks the query client which assets have updates. For each one, prepareDownload compares the
 * local file length with the server's Content-Length. When they differ, downloadFile requests the
 * remainder with a Range header and streams it to storage in 8192-byte chunks. The local file name
 * comes from the asset source URL, so the size check and the writes refer to the same file.
 */
package com.honeywell.sentience.firmwaremanagement.Impl;

import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.firmwaremanagement.AssetDetails;
import com.honeywell.sentience.firmwaremanagement.AssetMetaData;
import com.honeywell.sentience.firmwaremanagement.IDownloadEventHandler;
import com.honeywell.sentience.firmwaremanagement.IDownloader;
import com.honeywell.sentience.firmwaremanagement.IFirmwareQueryClient;
import com.honeywell.sentience.firmwaremanagement.IStorageProvider;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

/*****************************************************************
 *
 *  Description: IDownloader contract provides information on the method that needs to be implemented
 *  to perform a firmware download.
 *  HttpDownloader is an implementation of the IDownloader class, which takes care downloading the firmware.
 *  This class has the query client to ping the server and check for the presence of new firmware.
 *
 ******************************************************************/
public class HttpDownloader implements IDownloader {
    
    private final ICcLogger logger;
    private static final int BUFFER_SIZE = 8192;
    private IFirmwareQueryClient _firmwareQueryClient;
    /**
     * Set by downloadFirmware. Until then it is null, so calling prepareDownload or downloadFile
     * first fails on getSize.
     */
    private IStorageProvider _storageProvider;
    
    public HttpDownloader(ICcLogger logger, IFirmwareQueryClient firmwareQueryClient) {
        this.logger = logger;
        this._firmwareQueryClient = firmwareQueryClient;
    }
    
    @Override
    public void downloadFirmware(AssetDetails[] assetDetails, Callable<IDownloadEventHandler> downloadEventHandler,
            IStorageProvider storageProvider) throws Exception {
        logger.LogInfoEnter();
        this._storageProvider = storageProvider;
        List<AssetMetaData> assets = queryForFirmwareUpdate(assetDetails);
        if (assets != null) {
            for (AssetMetaData asset : assets) {
                // An exception from one asset is rethrown and ends the loop, so later assets in
                // the list are not downloaded.
                if (prepareDownload(asset)) {
                    try {
                        downloadFile(asset.getAssetSource());
                    } catch (Exception e) {
                        logger.LogError(e.toString());
                        throw e;
                    }
                }
            }
        }
        logger.LogInfoExit();
    }
    
    @Override
    public boolean isFirmwareUpdateAvailable(AssetDetails assetDetails) throws Exception {
        logger.LogInfoEnter();
        List<AssetMetaData> assetUpdates = null;
        try {
            assetUpdates = queryForFirmwareUpdate(new AssetDetails[] { assetDetails });
        } catch (Exception e) {
            logger.LogError(e.toString());
            throw e;
        }
        // Any non-null list from the query client, including an empty one, yields true.
        if (assetUpdates == null) {
            return false;
        }
        logger.LogInfoExit();
        return true;
    }
    
    @Override
    public List<AssetMetaData> queryForFirmwareUpdate(AssetDetails[] assetDetails) throws Exception {
        logger.LogInfoEnter();
        List<AssetMetaData> assetUpdates = _firmwareQueryClient.queryForFirmwareUpdate(assetDetails);
        if (assetUpdates == null) {
            logger.LogInfo("No Firmware Update Available.");
            return assetUpdates;
        }
        logger.LogInfoExit();
        return assetUpdates;
    }
    
    protected boolean prepareDownload(AssetMetaData metaData) throws Exception {
        logger.LogInfoEnter();
        String fullUrl = metaData.getAssetSource();
        HttpURLConnection conn = createConnection(fullUrl);
        try {
            // getSize creates a missing local file, so a never-downloaded asset reports 0 here.
            long fileSize = _storageProvider.getSize(getFirmwareFilePath(metaData.getAssetSource()));
            // Reading the content length sends the request. The value is -1 when the server gives
            // no length, and since that never equals a file length, the asset is downloaded.
            long actualSize = conn.getContentLength();
            logger.LogInfoExit();
            return !(fileSize == actualSize);
        } finally {
            conn.disconnect();
        }
    }
    
    protected HttpURLConnection createConnection(String fullUrl) throws IOException {
        logger.LogInfoEnter();
        URL url = new URL(fullUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(false);
        // Reads and connects each wait up to 6000 ms before throwing.
        conn.setReadTimeout(6000);
        conn.setConnectTimeout(6000);
        logger.LogInfoExit();
        return conn;
    }
    
    protected void downloadFile(String fullUrl) throws Exception {
        logger.LogInfoEnter();
        String fileName = getFirmwareFilePath(fullUrl);
        HttpURLConnection conn = createConnection(fullUrl);
        long currentSize = _storageProvider.getSize(fileName);
        // For example, 5000 bytes already stored gives 'bytes=5000-'. A fresh file gives
        // 'bytes=0-', which asks for the whole file.
        String rangeHeader = "bytes=" + currentSize + "-";
        conn.setRequestProperty("Range", rangeHeader);
        int responseCode = conn.getResponseCode();
        InputStream input = null;
        // 206 means the server honoured the range, and 200 means it sent the whole file. Any other
        // code disconnects and ends this download with an IOException.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
            input = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
        } else {
            conn.disconnect();
            throw new IOException("Unexpected response code: " + responseCode);
        }
        try {
            int bytesRead = -1;
            byte[] data = new byte[BUFFER_SIZE];
            if (input != null) {
                // A 200 reply starts at byte 0, so the bytes already on disk are read and
                // discarded. With 5000 stored, reads of at most min(8192, remaining) run until all
                // 5000 are consumed, and the rest is then appended.
                if (responseCode == HttpURLConnection.HTTP_OK && currentSize > 0) {
                    long toSkip = currentSize;
                    while (toSkip > 0) {
                        int n = input.read(data, 0, (int) Math.min(data.length, toSkip));
                        if (n == -1) {
                            throw new IOException("Unexpected end of stream");
                        }
                        toSkip -= n;
                    }
                }
                while ((bytesRead = input.read(data)) != -1) {
                    // bytesRead limits the write to the filled part of the buffer, since a read
                    // may return fewer than 8192 bytes.
                    _storageProvider.writeBytes(data, bytesRead, fileName);
                }
            }
        } catch (Exception e) {
            logger.LogError(e.toString());
            throw e;
        } finally {
            if (input != null) {
                input.close();
            }
            // Closing the storage stream here means the next asset's writes open a fresh stream
            // for their own file.
            _storageProvider.close();
            conn.disconnect();
        }
        logger.LogInfoExit();
    }

    private String getFirmwareFilePath(String fullUrl) {
        logger.LogInfoEnter();
        int queryIndex = fullUrl.lastIndexOf('?');
        String withoutParams = queryIndex >= 0 ? fullUrl.substring(0, queryIndex) : fullUrl;
        logger.LogInfoExit();
        return getFullPath(withoutParams);
    }

    private String getFullPath(String withoutParams) {
        logger.LogInfoEnter();
        int index = 0;
        char c = '/';
        for(int i=0; i<4; i++) {
            index ++;
            index = withoutParams.indexOf(c,index);
        }
        logger.LogInfoExit();
        return withoutParams.substring(index) ;
    }
}
