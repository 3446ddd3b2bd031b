/*
 * Auto-connect constants: handler message codes, a request code, and the extra key that carries
 * the opt-in choice.
 */
package com.honeywell.tools.ssclient.opintel.autoconnect;

/**
 * Interface contains constants related to the AutoConnect.
 */
public interface IAutoConnectStaticParameters {
    // Interface constants.
    int MSG_BOOT_COMPLETED = 1;
    /**
     * Codes chain by one from 1, giving 1 to 5, so inserting a line renumbers all later codes.
     */
    int MSG_EZCONFIGADAPTEROPINTEL = MSG_BOOT_COMPLETED + 1;
    int MSG_MANAGEDPROVISIONING = MSG_EZCONFIGADAPTEROPINTEL + 1;
    int MSG_PACKAGED_REPLACED = MSG_MANAGEDPROVISIONING + 1;
    int MSG_MANUAL_OPTION_CHANGED = MSG_PACKAGED_REPLACED + 1;

    int REQUEST_OPTIN = 0xE93B;
    String OPTIN = "optin";
}
