package com.honeywell.tools.ssclient.remoteControl;

/**
 * Class to process data channels operations
 */
abstract class DataChannelOperation {
    protected DataChannelOperationCallBack mMessageCallback;

    DataChannelOperation() {}

    /**
     * Constructor
     * @param messageCallback Returns Status by executing message callback
     */
    DataChannelOperation(DataChannelOperationCallBack messageCallback) {
        mMessageCallback = messageCallback;
    }

    /**
     * Method to process data channel messages
     *
     * @param message Message to be processed
     */
    protected void process(String message) {
    }

    /**
     * Method to process data channel commands
     *
     * @param commandAsJson fileCommandAsJson
     */
    protected void process(final DataChannelCommandAsJson commandAsJson) {
    }

}
