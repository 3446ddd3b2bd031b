/*
 * Integer selectors naming a battery statistics period, passed to reflective stats calls.
 */
package com.honeywell.tools.ssclient.opintel.reflectionApis;

public class BatteryStatsAccess {
    public static final int STATS_SINCE_CHARGED = 0;
    public static final int STATS_CURRENT = 1;
    public static final int STATS_SINCE_UNPLUGGED = 2;
}
