package com.honeywell.sentience.connectorplugins;

import com.honeywell.sentience.connector.services.history.HistoryUpdateMessageV1;

/**
 * Interface to access History store
 *
 */
public interface IHistoryMessageStore
{
	/**
	 * Called on every history timer tick; the returned message is sent as returned.
	 */
	HistoryUpdateMessageV1 GenerateHistoryMessages();
}
