/*
 * Turns configured XML data point names into query names for app data and adds them to the base
 * distributor's lists, along with the reserved app metadata names. configureDistribution maps both
 * input lists, appends the results to the inherited lists and refreshes the cached hash, so it
 * must run before the inherited makeDataPointList reads those lists.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.distributors;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.datapoints.app.AppDataPointNameMapper;
import com.honeywell.tools.ssclient.opintel.datapoints.app.IAppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppDistributor extends DataPointsDistributorBase implements IAppConstants {

    public AppDistributor(Context context, long uploadInterval) {
        super(context, uploadInterval);
    }

    /**
     * Each XML name goes through AppDataPointNameMapper, and a name that maps to null or empty is
     * dropped rather than queried later; the input order is kept.
     */
    private List<String> indexTimeSeriesIntel(List<String> timeSeriesIntel) {
        List<String> appTimeSeriesIntelIndexed = new ArrayList<>();
        for (String xmlTimeSeriesIntel : timeSeriesIntel) {
            String appTimeSeriesIntel = AppDataPointNameMapper
                    .xmlDataPointNameToSQLQueryDataPointName(xmlTimeSeriesIntel);
            if (TextUtils.isEmpty(appTimeSeriesIntel)) {
                continue;
            }
            appTimeSeriesIntelIndexed.add(appTimeSeriesIntel);
        }
        return appTimeSeriesIntelIndexed;
    }

    /**
     * Uses the same mapping and skipping as the time series names, here for metadata names.
     */
    private List<String> indexMetadataIntel(List<String> metadataIntel) {
        List<String> appMetaIntelIndexed = new ArrayList<>();
        for (String xmlMetaIntel : metadataIntel) {
            String appMetaIntel = AppDataPointNameMapper
                    .xmlDataPointNameToSQLQueryDataPointName(xmlMetaIntel);
            if (TextUtils.isEmpty(appMetaIntel)) {
                continue;
            }
            appMetaIntelIndexed.add(appMetaIntel);
        }
        return appMetaIntelIndexed;
    }

    @Override
    public int configureDistribution(List<String> timeSeriesIntel, List<String> metadataIntel) {
        mMetadataIntel.addAll(indexMetadataIntel(metadataIntel));
        // The reserved metadata names are added unmapped after the mapped ones, so the metadata
        // list is never empty even when the caller passes no metadata.
        mMetadataIntel.addAll(Arrays.asList(APP_RESERVED_DISTRIBUTION_METADATA));

        mTimeSeriesIntel.addAll(indexTimeSeriesIntel(timeSeriesIntel));

        // The hash is recomputed after both lists grow, and the base hashCode returns this cached
        // value.
        mCachedHashCode = mTimeSeriesIntel.hashCode() ^ mMetadataIntel.hashCode();

        // Only the time series count is returned; metadata names do not count.
        return mTimeSeriesIntel.size();
    }
}
