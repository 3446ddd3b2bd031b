package com.honeywell.tools.ssclient.remoteControl;

import java.util.List;

/**
 * DataChannelOperationCallBack interface
 */
interface DataChannelOperationCallBack {
    /**
     * Send Status
     *
     * @param clientFileCallbackName Command name
     * @param errorCode         Error code
     */
    void sendStatus(String clientFileCallbackName, int errorCode);

    /**
     * SendFileStructureDataUpdate
     *
     * @param path               File path
     * @param isProvisionMode    setup mode
     * @param errorCode          errorCode
     * @param fileClientCallbackName For setting response data
     */
    void sendFileStructureDataUpdate(String path, boolean isProvisionMode,
                                              int errorCode, String fileClientCallbackName);

    /**
     * sendRawFileData
     *
     * @param path          File path
     * @param fileNames     file Name
     * @param isProvisionMode isProvisionMode
     */
    void sendRawFileData(String path, List<String> fileNames, boolean isProvisionMode);

    /**
     * deleteFile
     *
     * @param path       File path
     * @param fileNames  file Name
     * @param isProvisionMode isProvisionMode
     */
    void deleteFile(String path, List<String> fileNames, boolean isProvisionMode);
}
