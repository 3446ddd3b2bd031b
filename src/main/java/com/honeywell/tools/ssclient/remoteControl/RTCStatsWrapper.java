/*
 * Base for the typed stats wrappers: it keeps one RTCStats report and its member map, fetched once
 * in the constructor, and serves string lookups plus the report's id and type.
 */
package com.honeywell.tools.ssclient.remoteControl;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.util.Map;

import org.webrtc.RTCStats;

abstract class RTCStatsWrapper implements IConstants{
    private final RTCStats mRTCStats;
    private final Map<String,Object> mMembers;

    RTCStatsWrapper(final RTCStats rtcStats) {
        mRTCStats = rtcStats;
        mMembers = mRTCStats.getMembers();
    }

    /**
     * Returns the member's toString(), or an empty string when the key is absent or maps to null,
     * so callers never receive null.
     */
    protected String getStatByName(final String statName) {
        if (mMembers.containsKey(statName)) {
            Object value = mMembers.get(statName);
            if (value != null) {
                return value.toString();
            }
        }
        return "";
    }

    String getId() {
        return mRTCStats.getId();
    }

    String getStatsType() {
        return mRTCStats.getType();
    }

}
