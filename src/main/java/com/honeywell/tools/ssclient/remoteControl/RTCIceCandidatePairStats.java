/*
 * Wraps one WebRTC stats report of the candidate-pair type and copies selected members into final
 * fields once, in the constructor. Each member is read as a string through the base class, so a
 * missing or null member arrives as an empty string. The boolean and numeric members are parsed
 * with TypeConverters, with false or 0 passed as the default. The getters and toString then only
 * read that fixed snapshot, and later changes to the report are not seen.
 */
package com.honeywell.tools.ssclient.remoteControl;

import com.honeywell.tools.ssclient.opintel.helpers.TypeConverters;

import org.webrtc.RTCStats;

class RTCIceCandidatePairStats extends RTCStatsWrapper {
    /**
     * Report type string for candidate-pair stats, comparable with the value returned by
     * getStatsType().
     */
    static final String RTCStatsType = "candidate-pair";
    private final String mTransportId;

    private final String mLocalCandidateId;
    private final String mRemoteCandidateId;
    private final String mState;
    private final boolean mNominated;
    private final double mTotalRoundTripTime;
    private final double mCurrentRoundTripTime;
    /**
     * Filled from the member named responsesReceived, with a plural key.
     */
    private final long mResponseReceived;

    RTCIceCandidatePairStats(final RTCStats rtcStats) {
        super(rtcStats);

        // The id and state fields stay as raw strings and are empty, not null, when the report
        // lacks them.
        mTransportId = getStatByName("transportId");

        mLocalCandidateId = getStatByName("localCandidateId");
        mRemoteCandidateId = getStatByName("remoteCandidateId");
        mState = getStatByName("state");
        mNominated = TypeConverters.stringToBoolean(getStatByName("nominated"), false);
        mTotalRoundTripTime = TypeConverters.stringToDouble(getStatByName("totalRoundTripTime"), 0);
        mCurrentRoundTripTime = TypeConverters.stringToDouble(getStatByName("currentRoundTripTime"), 0);
        mResponseReceived = TypeConverters.stringToLong(getStatByName("responsesReceived"), 0);
    }

    public String getTransportId() {
        return mTransportId;
    }

    public String getLocalCandidateId() {
        return mLocalCandidateId;
    }

    public String getRemoteCandidateId() {
        return mRemoteCandidateId;
    }

    public String getState() {
        return mState;
    }

    public boolean isNominated() {
        return mNominated;
    }

    public double getTotalRoundTripTime() {
        return mTotalRoundTripTime;
    }

    public double getCurrentRoundTripTime() {
        return mCurrentRoundTripTime;
    }

    public long getResponseReceived() {
        return mResponseReceived;
    }

    @Override
    public String toString() {
        return "RTCIceCandidatePairStats{" +
                "mTransportId='" + mTransportId + '\'' +
                ", mLocalCandidateId='" + mLocalCandidateId + '\'' +
                ", mRemoteCandidateId='" + mRemoteCandidateId + '\'' +
                ", mState='" + mState + '\'' +
                ", mNominated=" + mNominated +
                ", mTotalRoundTripTime=" + mTotalRoundTripTime +
                ", mCurrentRoundTripTime=" + mCurrentRoundTripTime +
                ", mResponseReceived=" + mResponseReceived +
                '}';
    }

    /**
     * Maps the candidate-pair state strings to constants, for example IN_PROGRESS to
     * "in-progress"; mState holds the raw string, so compare it against getValue() rather than the
     * constant name.
     */
    enum RTCStatsIceCandidatePairState {
        FROZEN("frozen"),
        WAITING("waiting"),
        IN_PROGRESS("in-progress"),
        FAILED("failed"),
        SUCCEEDED("succeeded");

        private final String mValue;

        RTCStatsIceCandidatePairState(final String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }
}
