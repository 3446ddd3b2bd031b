/*
 * Gathers the human-readable onboarding messages as string constants, several of which tell the
 * user to rescan or contact an administrator. The interface has no public modifier, so its
 * constants are reachable only from classes in this package.
 */
package com.honeywell.tools.honeywellsinapsapi.sinapsapi.onboarding.sentience;

/**
 * Onboarding errors definition
 */
interface IOnBoardingErrors {
    String ONBOARD_RESPONSE_ERROR = "JSON response has invalid format.";
    String ONBOARD_TEMPORARY_ROLE_DEVICE_LIMIT = "Temporary role - reached device limit.";
    String ONBOARD_QR_EXPIRED = "QR code expired. Please contact your administrator.";
    String ONBOARD_INVALID_ROLE = "Invalid role. Please contact your administrator.";
    String ONBOARD_MOVED_TO_NEW_SITE = "Moved to new site.";
    String ONBOARD_ALREADY_ONBOARD = "Device is already onboard.";
    String ONBOARD_JSON_EXCEPTION = "JSON handling error.";
    String ONBOARD_UNKNOWN_ERROR = "Unknown error.";
    String ONBOARD_UNKNOWN_STATUS = "Unknown status.";
    String ONBOARD_REQUEST_FAILED = "Request failed.";
    /**
     * This message and the interrupt message below both give the same five-minute wait before
     * rescanning, so the two texts carry one shared figure.
     */
    String ONBOARD_REQUEST_TIMEOUT = "Send request timeout. Please wait 5 minutes and rescan.";
    String ONBOARD_TEMPORARY_ROLE_EXPIRED = "Temporary role expired.";
    String ONBOARD_DEVICE_DB_FAILED = "Cloud database registration failed.";
    String ONBOARD_MOVED_TO_NEW_SITE_NOT_ALLOWED = "Not allowed to move device from site to site.";
    String ONBOARD_INVALID_TOKEN_OR_ROLE = "Invalid role or token. Please contact your administrator.";
    String ONBOARD_INTERRUPT_EXCEPTION = "Interrupt exception. Please wait 5 minutes and rescan.";
    String ONBOARD_SINAPS_API_ERROR = "Sinaps API is not configured.";
    /**
     * Covers the split outcome where registration succeeded but provisioning did not.
     */
    String ONBOARD_REGISTRATION_SUCCESS_PROVISIONING_FAILED = "Registration success, provisioning failed.";
    String ONBOARD_CREATED_SUCCESS = "Successfully created.";

    /*region v2*/
    String ONBOARDv2_LICENSE_LIMIT_REACHED = "License limit reached.";
    String ONBOARDv2_LICENCE_VALIDATION_ERROR = "Invalid license.";
    /**
     * Has the same meaning as ONBOARD_INVALID_TOKEN_OR_ROLE, but the word order is swapped and it
     * gives no advice to contact an administrator.
     */
    String ONBOARDv2_INVALID_TOKEN_OR_ROLE = "Invalid token or role.";
    String ONBOARDv2_DEVICE_NOT_REGISTERED = "Device is not registered.";
    String ONBOARDv2_INTERNAL_ERROR = "Internal error.";
    /*endregion v2*/

    String ONBOARD_HTTP_ERROR = "HTTP error during request, please rescan or contact administrator.";
    String ONBOARD_PUBLIC_KEY_MISMATCH = "Key mismatch. Please contact your administrator.";
    String ONBOARD_DEVICE_DONE = "Device onboard successfully.";
    String ONBOARD_LICENCE_VALIDATION_ERROR = "Invalid license.";
    String ONBOARD_LICENSE_LIMIT_REACHED = "License limit reached.";
    String ONBOARD_ONBOARDING_FAILED = "Device onboarding failed.";
    /**
     * Shares the contact-your-administrator advice with the expired-QR message, but it reports an
     * invalid code instead of an expired one.
     */
    String ONBOARD_INVALID_QR = "QR code is invalid. Please contact your administrator.";
}
