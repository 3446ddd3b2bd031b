/*
 * Package-private enum naming tenant settings such as tenant IDs, URLs, keys, queue, information
 * state and request timer.
 */
package com.honeywell.tools.ssclient.opintel.tenant;

enum TenantSettingKeys {

    DefaultQATenantId,

    DefaultProductionTenantId,

    TenantId,

    TenantCloudId,

    DefaultQATenantUrl,

    DefaultProductionTenantUrl,

    TenantApiUrl,

    TenantPublicKey,

    TenantApiKey,

    TenantQueue,

    TenantInformation,

    TenantInformationDetail,

    TenantInformationAttempted,

    LastRequestTimer
}
