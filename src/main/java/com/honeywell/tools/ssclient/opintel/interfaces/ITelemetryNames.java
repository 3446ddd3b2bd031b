/*
 * Holds two fixed telemetry name strings: one external, and one for the gateway.
 */
package com.honeywell.tools.ssclient.opintel.interfaces;

/**
 * Telemetry names.
 */
public interface ITelemetryNames {
    public static final String TELEMETRY_NAME_EXTERNAL = "external_telemetry";
    public static final String TELEMETRY_NAME_GATEWAY = "external_gateway_telemetry";

}
