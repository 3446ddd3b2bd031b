// Stand-in for the device licence service's answer to a licence request (com.honeywell.licensing).
package com.honeywell.licensing;

public interface LicenseCallback {
    void onLicense(int statusCode, String feature, License license, int daysUntilGraceExpiration);
}
