package com.honeywell.tools.honeywellsinapsapi.constants;

/**
 * Marker of the classes that issue HTTP requests.
 */
public interface IHttpMethod {
}
