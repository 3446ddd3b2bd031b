/*
 * Wraps an array of history samples under message type HistoryUpdateMessage, version 1; the
 * constructor starts with an empty array, so looping over a fresh instance's samples finds none
 * instead of failing.
 */
package com.honeywell.sentience.connector.services.history;

import com.honeywell.sentience.common.CustomAnnotation;

/**
 * 
 * This class is used to transfer History message
 *
 */
@CustomAnnotation(MessageType = "HistoryUpdateMessage", MessageVersion = 1)
public class HistoryUpdateMessageV1
{
	public HistoryUpdateMessageV1() {
		HistorySamples = new HistorySampleV1[0];
	}

	public HistorySampleV1[] HistorySamples;

	public HistorySampleV1[] getSampleV1() {
		return HistorySamples;
	}

	public void setSampleV1(HistorySampleV1[] historySamples) {
		HistorySamples = historySamples;
	}
}
