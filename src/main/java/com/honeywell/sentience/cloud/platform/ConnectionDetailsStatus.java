/*
 * Three outcome states; ProvisionDetailRefresher rejects details whose status is ERROR.
 */
package com.honeywell.sentience.cloud.platform;

public enum ConnectionDetailsStatus {
    ERROR,
    PENDING,
    SUCCESS
}
