/*
 * Defines the contract a cloud backend implements: setup and initialization with a context,
 * optionally with an id and a string configuration map, then sending heartbeats, application log
 * events and data points. Time series are buffered through addTimeSeries for a later
 * sendTimeSeries, and the lifecycle ends with shutdown or teardown. A restart-required flag can be
 * set and read by callers.
 */
package com.honeywell.tools.ssclient.opintel.cloud;

import android.content.Context;

import com.honeywell.sentience.connector.services.heartbeat.HeartbeatRequestV1;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEvent;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.util.List;
import java.util.Map;

public interface ICloudContainer {
	public int setup(final Context context);

	public int getCloudID();

	public boolean initialize(final Context context);

	public boolean initialize(final Context context, final int cloudId, final Map<String, String> cloudConfiguration);

	public boolean sendEvent(final HeartbeatRequestV1 heartbeat);

	public boolean sendEvent(final SentienceEvent appLogEvent);

	public boolean sendEvent(final DataPoint dataPoint);

	public void shutdown();

	public void shutdownWithRestart();

	public int addTimeSeries(final DataPoint timeseries, final boolean fromGateway);

	public int addTimeSeries(final List<DataPoint> timeseries, final boolean fromGateway);

	public void teardown();

	public boolean sendTimeSeries();

	public void setRestartRequired(boolean restartFlag);

	public boolean getRestartRequired();

	int addEvent(SentienceEvent event);
}
