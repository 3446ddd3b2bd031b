/*
 * Holds one immutable Sentience reading as four strings (name, value, timestamp, quality).
 * SentienceData renders these into Item attributes and text.
 */
package com.honeywell.tools.ssclient.infoModel;

/**
 *
 * A single Sentience data point: name, value, timestamp and quality.
 *
 */
public class SentienceDataPoint {

    private String name = "";
    private String value = "";
    private String timeStamp = "";
    private String quality = "";

    /**
     * The order is name, quality, timestamp, value, which differs from the field order above.
     */
    public SentienceDataPoint(String n, String q, String ts, String v) {
        name = n;
        quality = q;
        timeStamp = ts;
        value = v;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getQuality() {
        return quality;
    }
}
