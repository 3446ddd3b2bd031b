/*
 * Serves location readings (position, altitude, bearing, speed, satellite counts and fix
 * timestamp) as Result values, either as strings or as numbers. Every getter except getGNSSKind
 * first calls refreshIfStaleAndCheckValid. That call pulls a new LocationManagerDataPoints
 * snapshot from the state machine facade, or reuses the cached one, and then reads its fields. The
 * snapshot and its elapsed-realtime stamp are mutable state shared by all getters, with no locking
 * shown. When the snapshot is invalid, a getter answers currentNotAvailable(true). reset only
 * sends a start command to the state machine.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.location;

import android.content.Context;
import android.os.SystemClock;

import com.honeywell.tools.ssclient.opintel.location.OpIntelLocationStateMachineFacade;
import com.honeywell.tools.ssclient.opintel.models.LocationManagerDataPoints;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class LocationObservable {

    private final Context mContext;

    private LocationManagerDataPoints mLocationManagerDataPoints;
    private long mTimestamp;
    private final long mUpdateInterval;
    private final OpIntelLocationStateMachineFacade mOpIntelLocationStateMachineFacade;

    public LocationObservable(Context context, long locationUpdateInterval){
        this.mContext = context;
        // Long.MIN_VALUE marks "never refreshed", so the first getter always queries the facade.
        this.mTimestamp = Long.MIN_VALUE;
        // An empty snapshot keeps the field non-null before the first refresh; the MIN_VALUE test
        // short-circuits before its mValid is read.
        this.mLocationManagerDataPoints = new LocationManagerDataPoints();
        this.mOpIntelLocationStateMachineFacade = OpIntelLocationStateMachineFacade.get(context);
        this.mUpdateInterval = locationUpdateInterval;
        Timber.d("mUpdateInterval %d", locationUpdateInterval);
    }

    /**
     * Instances can only be built with a context and an interval.
     */
    private LocationObservable(){
        throw new UnsupportedOperationException();
    }

    /**
     * Replaces the whole snapshot and stamps it with elapsedRealtime, which is monotonic and
     * unaffected by wall-clock changes.
     */
    private boolean updateLocationManagerDataPoints() {
        mLocationManagerDataPoints = this.mOpIntelLocationStateMachineFacade.update();
        mTimestamp = android.os.SystemClock.elapsedRealtime();
        return mLocationManagerDataPoints.mValid;
    }

    // Cached data points are reused for 60 seconds while they are valid
    private boolean refreshIfStaleAndCheckValid() {
        // Example: refreshed at 100000 ms; a call at 160000 sees 100000 <= 100000 and refreshes,
        // while one at 159999 reuses the cache. An invalid snapshot is re-queried on every call.
        if (mTimestamp == Long.MIN_VALUE ||
                mTimestamp <= SystemClock.elapsedRealtime() -
                        TimeUnit.SECONDS.toMillis(60L) ||
                !mLocationManagerDataPoints.mValid) {
            return updateLocationManagerDataPoints();
        }
        return true;
    }

    public Result<Integer> getGNSSKind() {
        // Fixed value 4, returned without touching the cache or the facade.
        return Result.ok(4);
    }

    public Result<String> getLatitude() {
        if (refreshIfStaleAndCheckValid()) {
            return Result.ok(Double.toString(mLocationManagerDataPoints.mLatitude));
        }

        return Result.currentNotAvailable(true);
    }

    public Result<String> getLongitude() {
        if (refreshIfStaleAndCheckValid()) {
            return Result.ok(Double.toString(mLocationManagerDataPoints.mLongitude));
        }

        return Result.currentNotAvailable(true);
    }

    public Result<String> getAltitude() {
        if (refreshIfStaleAndCheckValid()) {
            return Result.ok(Double.toString(mLocationManagerDataPoints.mAltitude));
        }

        return Result.currentNotAvailable(true);
    }

    public Result<String> getBearing() {
        if (refreshIfStaleAndCheckValid()) {
            return Result.ok(Float.toString(mLocationManagerDataPoints.mBearing));
        }

        return Result.currentNotAvailable(true);
    }

    public Result<Integer> getSatelliteCnt() {
        if (refreshIfStaleAndCheckValid()) {
            return Result.ok(mLocationManagerDataPoints.mSatellites);
        }

        return Result.currentNotAvailable(true);
    }

    public Result<Integer> getSatelliteInViewCnt() {
        if (refreshIfStaleAndCheckValid()) {
            return Result.ok(mLocationManagerDataPoints.mSatellitesInFix);
        }

        return Result.currentNotAvailable(true);
    }

    public Result<String> getSpeed() {
        if (refreshIfStaleAndCheckValid()) {
            return Result.ok(Float.toString(mLocationManagerDataPoints.mSpeed));
        }

        return Result.currentNotAvailable(true);
    }

    public Result<Long> getTimeStamp() {
        if (refreshIfStaleAndCheckValid()) {
            // This is the snapshot's own timestamp field, not the elapsed-realtime stamp used for
            // staleness.
            return Result.ok(mLocationManagerDataPoints.mTimestamp);
        }

        return Result.currentNotAvailable(true);
    }

    public Result<String> getLatLong() {
        if (refreshIfStaleAndCheckValid()) {
            // Both coordinates come from one snapshot; separate getLatitude and getLongitude calls
            // may straddle a refresh and mix two snapshots.
            return Result.ok(mLocationManagerDataPoints.mLatitude+","+mLocationManagerDataPoints.mLongitude);
        }

        return Result.currentNotAvailable(true);
    }

    // Syntax: <Altitude>,<Bearing>,<Latitude>,<Longitude>,<Satellite Count>,<Satellite InView Count>,<Speed>
    public Result<String> getLocation() {
        if (refreshIfStaleAndCheckValid()) {
            return Result.ok(mLocationManagerDataPoints.mAltitude + "," + mLocationManagerDataPoints.mBearing +
                    "," + mLocationManagerDataPoints.mLatitude + "," + mLocationManagerDataPoints.mLongitude +
                    "," + mLocationManagerDataPoints.mSatellites + "," + mLocationManagerDataPoints.mSatellitesInFix +
                    "," + mLocationManagerDataPoints.mSpeed);
        }

        return Result.currentNotAvailable(true);
    }

    public void reset() {
        // The interval is cast to int, so values beyond int range are truncated. The cache is left
        // alone, so getters keep serving it until it is stale or invalid.
        mOpIntelLocationStateMachineFacade.sendCmdToStateMachine(OpIntelLocationStateMachineFacade.CMD_START, (int) mUpdateInterval);
    }

}
