package com.honeywell.tools.ssclient.opintel.cloud.staginghub;

/**
 * ISendMsgCallback return result of sendMessage
 */
public interface ISendMsgCallback {
    void execute(boolean msgStatus);
}
