/*
 * Gathers Sentience time-series data points and single events, and renders each as an
 * "ITCHealthStats" group of Item elements. Each constructor call stores the new instance in a
 * static field, and the static methods buildEventData, getEventData and buildHealthData work
 * through whichever instance was constructed last. One must therefore exist before any static
 * call. Points pile up through addTimeSeries until clear or buildTestData empties the list. The
 * last built event string is cached until clearEventData resets it.
 */
package com.honeywell.tools.ssclient.infoModel;

import com.honeywell.tools.ssclient.Logger;
import com.honeywell.tools.ssclient.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects Sentience data points and events and builds their XML descriptors.
 *
 */

public class SentienceData {

    /**
     * Overwritten by every constructor; the static methods and clearEventData read and write this
     * instance, not necessarily the one they are called on.
     */
    private static SentienceData mSentienceData = null;
    private static String TAG = "SentienceData";
    /**
     * Holds the last result of buildEventData so getEventData can return it later.
     */
    private String sEventData = "";
    private List<SentienceDataPoint> gDataPoints = null;

    public SentienceData() {
        gDataPoints = new ArrayList<SentienceDataPoint>();
        mSentienceData = this;
    }

    public void clear() {
        gDataPoints.clear();
    }

    public static String getEventData() {
        return mSentienceData.sEventData;
    }

    /**
     * Resets the field of the static instance, which can differ from this one if another
     * SentienceData was built later.
     */
    public void clearEventData() {
        mSentienceData.sEventData = "";
    }

    public static String buildEventData(String event, Map<String, String> dataOfEvent) {
        Logger.d(TAG, "buildEventData");
        // The built string is both cached and returned, so getEventData returns this same text
        // until the next build or clear.
        mSentienceData.sEventData = mSentienceData.buildHealthEventDataXML(event, dataOfEvent);
        return mSentienceData.sEventData;
    }

    public static String buildHealthData() {
        return mSentienceData.buildHealthDataXML();
    }

    /**
     * Builds the health data xml descriptor for a health data series.
     *
     * @return String
     */
    public String buildHealthDataXML() {
        // An empty list gives "" rather than an empty group, so callers can skip the section.
        if (gDataPoints.size() == 0)
            return "";
        StringBuilder healthDataXMLString = new StringBuilder();

        healthDataXMLString.append("<Group Name=\"ITCHealthStats\" Instance=\"SentienceTimeSeries\">");
        healthDataXMLString.append("<HGroup Name=\"DataPoints\">");
        try {
            String temp = "";
            for (int i = 0; i < gDataPoints.size(); i++) {
                SentienceDataPoint point = gDataPoints.get(i);
                // Each point becomes one Item with its name, timestamp and quality as attributes
                // and its value as text.
                temp = "<Item Name=\"" + point.getName() +
                        "\" TS=\"" + point.getTimeStamp() +
                        "\" Qual=\"" + point.getQuality() +
                        "\">" + point.getValue() + "</Item>";
                Logger.i(TAG, "Entry = " + temp);
                healthDataXMLString.append(temp);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }

        healthDataXMLString.append("</HGroup>");
        healthDataXMLString.append("</Group>");
        return healthDataXMLString.toString();
    }

    public String buildHealthEventDataXML(String event, Map<String, String> dataOfEvent) {
        StringBuilder healthDataXMLString = new StringBuilder();

        healthDataXMLString.append("<Group Name=\"ITCHealthStats\" Instance=\"SentienceEvent\">");
        // The event name becomes the HGroup name. Each map entry becomes one Item, in the map's
        // iteration order; an empty map gives an empty HGroup.
        healthDataXMLString.append("<HGroup Name=\"" + event + "\">");
        try {
            String temp = "";
            for (Map.Entry<String, String> entry : dataOfEvent.entrySet()) {
                temp = "<Item Name=\"" + entry.getKey() + "\">" + entry.getValue() + "</Item>";
                Logger.i(TAG, "Entry = " + temp);
                healthDataXMLString.append(temp);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }

        healthDataXMLString.append("</HGroup>");
        healthDataXMLString.append("</Group>");
        return healthDataXMLString.toString();
    }

    /**
     * Add a "time series" event to the data list.
     *
     * @param name
     * @param value
     * @param timeStamp
     * @param quality
     * @return int
     */
    public int addTimeSeries(String name, String value, String timeStamp, String quality) {
        // The constructor order is (name, quality, timeStamp, value), unlike this method's
        // parameter order, so the arguments are rearranged here.
        SentienceDataPoint entry = new SentienceDataPoint(name, quality, timeStamp, value);

        gDataPoints.add(entry);
        // The result is 1 on every call.
        return 1;
    }

    /**
     * Replace the data list with test data.
     */
    public void buildTestData() {
        gDataPoints.clear();
        int numPoints = 10;
        for (int i = 0; i < numPoints; i++) {
            // Ten points named testData0 to testData9, with values "0" to "9" and quality "Good".
            // Each is stamped with the current time when it is made.
            String date = Utils.getDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS");
            SentienceDataPoint test = new SentienceDataPoint("testData" + i, "Good", date, String.valueOf(i));
            gDataPoints.add(test);
        }
    }
}
