package com.honeywell.tools.ssclient.opintel.models;

/**
 * One location reading; mValid is false until a fix has been read.
 */
public class LocationManagerDataPoints {

    public boolean mValid;
    public double mLatitude;
    public double mLongitude;
    public double mAltitude;
    public float mBearing;
    public float mSpeed;
    public int mSatellites;
    public int mSatellitesInFix;
    public long mTimestamp;
}
