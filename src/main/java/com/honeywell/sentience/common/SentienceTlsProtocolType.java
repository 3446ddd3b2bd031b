package com.honeywell.sentience.common;

/**
 * For Sentience Cloud SDK use only. Only support TLS 1.2 and above.
 * 
 * 
 */
public enum SentienceTlsProtocolType
{
    /**
     * This is the only value, and TlsConfiguration maps every value to TLS 1.2.
     */
    TLS_1_2

}
