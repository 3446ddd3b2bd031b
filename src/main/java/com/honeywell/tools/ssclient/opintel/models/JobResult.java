package com.honeywell.tools.ssclient.opintel.models;

/**
 * Outcome of one data point collection step.
 */
public enum JobResult {
    Success,
    Fail,
    Unsupported
}
