// Stand-in for the device licence service client (com.honeywell.licensing), a host these machines
// lack. It always refuses: every licence request is answered "not licensed" with no licence, and
// the licence list is empty. Nothing configures it to grant one. Like the service, it answers on
// its own thread, not the caller's.
package com.honeywell.licensing;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LicenseManager {
    private static final int STATUS_OK = 0;
    private static final int STATUS_NOT_LICENSED = 1;

    private ExecutorService mService = Executors.newSingleThreadExecutor();

    public LicenseManager(Context context) {
    }

    public void obtainLicense(final String feature, String version, boolean requestDemo, final LicenseCallback callback) {
        mService.execute(() -> callback.onLicense(STATUS_NOT_LICENSED, feature, null, 0));
    }

    public void getLicenseList(final LicenseListCallback callback) {
        mService.execute(() -> callback.onLicenseList(STATUS_OK, new ArrayList<License>()));
    }

    public void close() {
        mService.shutdown();
    }
}
