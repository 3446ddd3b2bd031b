/*
 * Defines onboarding status codes as string constants in three sets: V3 protocol codes, V2
 * protocol codes, and a local set. As interface fields they are implicitly public static final, so
 * any class can read them directly or by implementing the interface. The same string means
 * different things in different sets, so a code only has meaning next to the set it is compared
 * against.
 */
package com.honeywell.tools.honeywellsinapsapi.sinapsapi.onboarding.sentience;

/**
 * General definition of onboarding (both V2 and V3)
 */
public interface IOnBoarding {
    /*region V3 definitions*/
    String STATUSv3_SUCCESS = "0";
    String STATUSv3_REGISTRATION_SUCCESS = "1";
    String STATUSv3_PROVISIONING_SUCCESS = "2";
    String STATUSv3_MOVED_TO_NEW_SITE = "3";

    String STATUSv3_PUBLIC_KEY_MISMATCH = "52";
    String STATUSv3_TOKEN_AUTHORIZATION_FAILED = "54";
    String STATUSv3_REGISTRATION_FAILED = "55";
    String STATUSv3_PROVISIONING_FAILED = "56";
    String STATUSv3_ALREADY_REGISTERED = "57";
    String STATUSv3_TOKEN_EXPIRED = "58";
    String STATUSv3_REQUEST_FAILED = "59";
    String STATUSv3_ONBOARD_DEVICE_DB_FAILED = "60";
    String STATUSv3_UNKNOWN_STATUS = "61";
    String STATUSv3_INVALID_TOKEN_OR_ROLE = "51";
    String STATUSv3_DEVICE_NOT_REGISTERED = "53";
    String STATUSv3_INVALID_ROLE = "100";
    String STATUSv3_TEMPORARY_ROLE_EXPIRED = "101";
    String STATUSv3_TEMPORARY_ROLE_ONBOARDED_DEVICES_LIMIT_REACHED = "102";
    String STATUSv3_NOT_ALLOWED_TO_MOVE = "103";

    String STATUSv3_LICENSE_LIMIT_REACHED = "150";
    String STATUSv3_LICENCE_VALIDATION_ERROR = "151";
    String STATUSv3_SINAPS_INTERNAL_ERROR = "50";
    /*endregion V3 definitions*/

    /*region V2 definitions*/
    String STATUSv2_SINAPS_INTERNAL_ERROR = "0";
    String STATUSv2_SUCCESS = "1";
    String STATUSv2_PUBLIC_KEY_MISMATCH = "3";
    String STATUSv2_INVALID_TOKEN_OR_ROLE = "2";

    String STATUSv2_DEVICE_NOT_REGISTERED = "4";
    String STATUSv2_LICENSE_LIMIT_REACHED = "5";
    String STATUSv2_LICENCE_VALIDATION_ERROR = "6";

    /**
     * V2 uses "-1" for HTTP errors and "-2" for timeouts, while the local set gives these same
     * cases "-2" and "-3".
     */
    String STATUSv2_HTTP_ERROR = "-1";
    String STATUSv2_REQUEST_TIMEOUT = "-2";
    /*endregion V2 definitions*/


    /*region local statuses*/
    String STATUS_REGISTRATION_SUCCESS = "1";
    String STATUS_PROVISIONING_SUCCESS = "2";
    String STATUS_CREATED_SUCCESS = "16";
    String STATUS_MOVED_TO_NEW_SITE = "17";

    String STATUS_PUBLIC_KEY_MISMATCH = "15";
    /**
     * Local "0" is a token authorization failure, so a raw V3 success code "0" must not be read as
     * a local status.
     */
    String STATUS_TOKEN_AUTHORIZATION_FAILED = "0";
    String STATUS_REGISTRATION_FAILED = "3";
    String STATUS_PROVISIONING_FAILED = "4";
    String STATUS_ALREADY_REGISTERED = "5";
    String STATUS_TOKEN_EXPIRED = "6";
    String STATUS_REQUEST_FAILED = "8";
    String STATUS_ONBOARD_DEVICE_DB_FAILED = "9";
    String STATUS_UNKNOWN_STATUS = "10";

    String STATUS_ERROR = "-1";
    String STATUS_REQUEST_TIMEOUT = "-3";
    String STATUS_HTTP_ERROR = "-2";
    String STATUS_INVALID_ROLE = "11";
    String STATUS_TEMPORARY_ROLE_EXPIRED = "12";
    String STATUS_TEMPORARY_ROLE_ONBOARDED_DEVICES_LIMIT_REACHED = "13";
    String STATUS_NOT_ALLOWED_TO_MOVE = "18";
    /*endregion local statuses*/

    String STATUS_LICENSE_LIMIT_REACHED = "19";
    String STATUS_LICENCE_VALIDATION_ERROR = "20";
}
