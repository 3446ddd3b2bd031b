package com.honeywell.sentience.global.iot.apiclient.models;

/**
 * An asset version asked for by name in an update query; the agent sends none.
 */
public class WebApiRequestedAssetVersionRequest {
}
