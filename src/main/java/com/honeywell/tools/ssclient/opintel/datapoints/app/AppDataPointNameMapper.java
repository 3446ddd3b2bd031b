/*
 * Translates an app data-point name written with the [x] index placeholder into the form used for
 * the SQL query, where the placeholder becomes [%%]. Application.Count has no index and maps to
 * itself. Only the names listed in the switch are recognised, so any other input returns an empty
 * string. A null input throws NullPointerException, because a Java switch on a String dereferences
 * it.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.app;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

public class AppDataPointNameMapper implements IConstants {
    /**
     * Example: Application[x].CPU.Total gives Application[%%].CPU.Total. Application[y].CPU.Total,
     * or a name with different letter case, matches no case and yields an empty string.
     */
    public static String xmlDataPointNameToSQLQueryDataPointName(final String xmlDataPointName) {
        // Callers receive this empty default for any unknown name, so a new data point needs its
        // own case here before it can be queried.
        String sqliteDataPointName = "";
        switch (xmlDataPointName) {
            // The count is not per app, so it is the one name that keeps its form unchanged.
            case "Application.Count":
                sqliteDataPointName = "Application.Count";
                break;
            case "Application[x].CPU.ForeGround":
                sqliteDataPointName = "Application[%%].CPU.ForeGround";
                break;
            case "Application[x].CPU.Total":
                sqliteDataPointName = "Application[%%].CPU.Total";
                break;
            case "Application[x].ID":
                sqliteDataPointName = "Application[%%].ID";
                break;
            case "Application[x].InstallLocation":
                sqliteDataPointName = "Application[%%].InstallLocation";
                break;
            case "Application[x].Label":
                sqliteDataPointName = "Application[%%].Label";
                break;
            case "Application[x].MinSdk":
                sqliteDataPointName = "Application[%%].MinSdk";
                break;
            case "Application[x].TargetSdk":
                sqliteDataPointName = "Application[%%].TargetSdk";
                break;
            case "Application[x].Memory.RAM":
                sqliteDataPointName = "Application[%%].Memory.RAM";
                break;
            case "Application[x].Memory.Storage":
                sqliteDataPointName = "Application[%%].Memory.Storage";
                break;
            case "Application[x].Memory.External":
                sqliteDataPointName = "Application[%%].Memory.External";
                break;
            case "Application[x].Network.Received":
                sqliteDataPointName = "Application[%%].Network.Received";
                break;
            case "Application[x].Network.Sent":
                sqliteDataPointName = "Application[%%].Network.Sent";
                break;
            case "Application[x].Network.ConnectionTime":
                sqliteDataPointName = "Application[%%].Network.ConnectionTime";
                break;
            case "Application[x].PackageName":
                sqliteDataPointName = "Application[%%].PackageName";
                break;
            case "Application[x].AppUsageTime":
                sqliteDataPointName = "Application[%%].AppUsageTime";
                break;
            case "Application[x].BatteryUsage":
                sqliteDataPointName = "Application[%%].BatteryUsage";
                break;
            case "Application[x].Tag":
                sqliteDataPointName = "Application[%%].Tag";
                break;
            case "Application[x].VersionCode":
                sqliteDataPointName = "Application[%%].VersionCode";
                break;
            case "Application[x].VersionName":
                sqliteDataPointName = "Application[%%].VersionName";
                break;
            case "Application[x].StayAwake":
                sqliteDataPointName = "Application[%%].StayAwake";
                break;
            case "Application[x].Scanner.OnTime":
                sqliteDataPointName = "Application[%%].Scanner.OnTime";
                break;
        }
        return sqliteDataPointName;
    }
}
