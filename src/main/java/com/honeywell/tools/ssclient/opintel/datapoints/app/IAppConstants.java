/*
 * Groups app data-point names: the Tag point reserved as metadata in both the [x] and [%%] forms,
 * and the usage and battery points listed as OOB time series.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.app;

public interface IAppConstants {

    String [] APP_RESERVED_COLLECTION_METADATA = {
            "Application[x].Tag"
    };
    String [] APP_RESERVED_DISTRIBUTION_METADATA = {
            "Application[%%].Tag"
    };

    String [] APP_OOB_TIME_SERIES = {
            "Application[x].AppUsageTime",
            "Application[x].BatteryUsage"
    };

}
