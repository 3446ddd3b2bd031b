/*
 * Keys that AutoConnectSettings passes to its getters and putters, one constant per stored
 * setting.
 */
package com.honeywell.tools.ssclient.opintel.autoconnect.settings;

public enum AutoConnectSettingKeys {
	Initialized,
	Unclaimed,
  AutoEnroll,
	SiteId,
	SiteName,
	ContactName,
	ContactEmail,
	ContactPhone,
	EnableDiagnosticBarcodeScan,
	EnableGUIWriteAccess,
	EnableNotification,
  AutoConnectManualOption
}
