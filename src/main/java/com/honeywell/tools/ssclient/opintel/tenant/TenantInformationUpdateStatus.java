/*
 * Source-retained int codes for the outcomes that setup and updateTenantInformation return.
 */
package com.honeywell.tools.ssclient.opintel.tenant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TenantInformationUpdateStatus
{
    int SUCCESS = 0;
    int RETRY = 1;
    int FATAL = 2;
    int INVALID_RESPONSE = 3;
    int NO_KEYS = 4;
    int NO_NETWORK = 5;
}
