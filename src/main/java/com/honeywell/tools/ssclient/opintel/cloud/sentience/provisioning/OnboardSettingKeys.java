/*
 * Accepted Key names; each must match a constant's name exactly, including case.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning;

public enum OnboardSettingKeys {
    TokenId,
    UserJWTToken,
    TenantId,
    APIBaseURL,
    APICAPublicKey,
    APIGatewayKey,
    TokenHash
}
