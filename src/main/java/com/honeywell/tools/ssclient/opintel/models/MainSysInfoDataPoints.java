package com.honeywell.tools.ssclient.opintel.models;

/**
 * Total and available bytes of the IPSM, SD card and data storage.
 */
public class MainSysInfoDataPoints {

    public long mSizeIPSM;
    public long mAvailableIPSM;
    public long mSizeSDCard;
    public long mAvailableSDCard;
    public long mSizeData;
    public long mAvailableData;
}
