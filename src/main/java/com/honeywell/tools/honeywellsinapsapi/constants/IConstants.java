package com.honeywell.tools.honeywellsinapsapi.constants;

/**
 * Shared marker of the library's classes.
 */
public interface IConstants {
}
