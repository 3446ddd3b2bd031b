/*
 * Holds a chosen TLS protocol type and a fixed list of TLS 1.2 cipher suite names, and maps a
 * protocol type to the okhttp TlsVersion. The protocol type and the cipher list are independent;
 * nothing here checks that they agree.
 */
package com.honeywell.sentience.common;

import okhttp3.TlsVersion;

/**
 * For Sentience Cloud SDK use only. Only support TLS 1.2.
 * 
 * 
 */
public class TlsConfiguration
{
    /**
     * TLS protocol type
     */
    private SentienceTlsProtocolType tlsProtocolType;

    /**
     * TLS 1.2 and Earlier versions cipher suites
     */
    private String[] Tls12PreferredCipherSuites = {
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256" };

    public SentienceTlsProtocolType getTlsProtocolType()
    {
        // Stays null until setTlsProtocolType is called.
        return tlsProtocolType;
    }

    public void setTlsProtocolType(SentienceTlsProtocolType tlsProtocolType)
    {
        this.tlsProtocolType = tlsProtocolType;
    }

    /**
     * Returns the field's array itself, so a caller that changes its elements changes this
     * object's list.
     */
    public String[] GetTls12PreferredCipherSuites()
    {
        return Tls12PreferredCipherSuites;
    }

    /**
     * Every enum value maps to TLS_1_2, and the default branch gives the same result; a null
     * protocolType throws NullPointerException at the switch.
     */
    public static TlsVersion getTlsVersion(SentienceTlsProtocolType protocolType)
    {
        TlsVersion tlsVersion = null;

        switch (protocolType)
        {

        case TLS_1_2:
            tlsVersion = TlsVersion.TLS_1_2;
            break;
        default:
            tlsVersion = TlsVersion.TLS_1_2;
            break;

        }
        return tlsVersion;
    }
}
