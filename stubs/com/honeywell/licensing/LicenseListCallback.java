// Stand-in for the device licence service's answer to a licence list request
// (com.honeywell.licensing).
package com.honeywell.licensing;

import java.util.List;

public interface LicenseListCallback {
    void onLicenseList(int statusCode, List<License> licenses);
}
