/*
 * Holds subsystem names as string constants, plus an array that collects three of them.
 */
package com.honeywell.tools.ssclient.dropbox.interfaces;

public interface ISubsystemNames {
    String SUBSYSTEM_PROVISIONER = "Provisioner";
    String SUBSYSTEM_LICENSE_MANAGER = "LicenseManager";
    /**
     * This constant and SUBSYSTEM_DEVICE_OPINTEL have the same value, DeviceOpIntel.
     */
    String SUBSYSTEM_SSCLIENT = "DeviceOpIntel";
    String SUBSYSTEM_DEVICE_OPINTEL = "DeviceOpIntel";
    String SUBSYSTEM_FOTA = "FOTA";

    String[] SUBSYSTEM_NAMES = {
            SUBSYSTEM_PROVISIONER,
            SUBSYSTEM_LICENSE_MANAGER,
            SUBSYSTEM_DEVICE_OPINTEL
    };
}
