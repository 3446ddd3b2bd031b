/*
 * Failure categories for authorization; AuthorizeResponse.Success always sets NONE.
 */
package com.honeywell.sentience.cloud.platform;

public enum FailureType {
    NONE,
    FORBIDDEN,
    INVALID_ARGUMENT,
    SYSTEM_NOT_FOUND,
    FIXTURE_NOT_FOUND,
    SERVER_SIDE_ERROR,
    INVALID_CHALLENGE_REPLY,
    UNAUTHORIZED,
    UNKNOWN
}
