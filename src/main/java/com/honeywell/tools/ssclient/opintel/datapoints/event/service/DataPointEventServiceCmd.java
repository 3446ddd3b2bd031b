/*
 * Immutable command sent on the service command channel: an action plus optional int, long and
 * string parameters. Each shorter constructor fills the omitted values with -1, -1L or an empty
 * string and delegates to the four-argument one, so every field is always set.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.service;

public class DataPointEventServiceCmd {
    final Actions           mAction;
    final int               mParameterAsInt;
    final long              mParametersAsLong;
    final String            mParameterAsString;

    /**
     * The receiver sends RecordAbuseStart when power disconnects and RecordAbuseStop when it
     * connects.
     */
    public enum Actions {
        InitializeClouds,
        RestartClouds,
        LoadAppSettings,
        RecordAbuseEnable,
        RecordAbuseStart,
        RecordAbuseStop,
        StartDeviceRegistration,
        PostDeviceRegistration,
        StopCloudStateMachine,
        StartCloudStateMachine,
    }

    public DataPointEventServiceCmd(Actions action) {
        // No parameters: both numbers are -1 and the string is empty.
        this(action, -1, -1L , "");
    }

    public DataPointEventServiceCmd(Actions action, int parameterAsInt) {
        this(action, parameterAsInt, -1L , "");
    }

    public DataPointEventServiceCmd(Actions action, long parametersAsLong) {
        this(action, -1, parametersAsLong, "");
    }

    public DataPointEventServiceCmd(Actions action, String parameterAsString) {
        this(action, -1, -1L, parameterAsString);
    }

    public DataPointEventServiceCmd(Actions action, int parameterAsInt, String parameterAsString) {
        this(action, parameterAsInt, -1L, parameterAsString);
    }

    public DataPointEventServiceCmd(Actions action, long parameterAsLong, String parameterAsString) {
        this(action, -1, parameterAsLong, parameterAsString);
    }

    public DataPointEventServiceCmd(Actions action, int parameterAsInt, long parametersAsLong) {
        this(action, parameterAsInt, parametersAsLong, "");
    }

    public DataPointEventServiceCmd(Actions action, int parameterAsInt, long parametersAsLong, String parameterAsString) {
        mAction = action;
        mParameterAsInt = parameterAsInt;
        mParametersAsLong = parametersAsLong;
        mParameterAsString = parameterAsString;
    }
}
