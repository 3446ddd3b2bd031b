package com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdater;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.honeywell.tools.ssclient.dropbox.actionengine.common.ErrorCode;
import com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdateengine.CommonESSettingKeys;
import com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdateengine.CommonESSettings;
import com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdateengine.CommonESUpdateEngineProperties;
import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateStatus;
import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.util.PackageFiles;
import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.util.UpdaterCallback;
import com.honeywell.tools.ssclient.dropbox.modules.universal.InstallPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import timber.log.Timber;

/**
 * Applies a Common ES package, a zip of APKs: each APK is unpacked into the output directory and
 * installed. The agent's own APK is put on external storage instead, for the caller to install
 * last; that update needs a reboot, which is recorded against the boot it was applied in.
 */
public class UpdateAttempter {

    private static final String SSCLIENT_APK = "SSClient.apk";
    private static final String BOOT_ID_PATH = "/proc/sys/kernel/random/boot_id";

    private final Context mContext;
    private final CommonESSettings mSettings;
    private final UpdaterCallback mCallback;
    private UpdateStatus mStatus = UpdateStatus.IDLE;

    public UpdateAttempter(Context context, CommonESSettings settings, UpdaterCallback callback) {
        mContext = context;
        mSettings = settings;
        mCallback = callback;
    }

    /**
     * An update applied in an earlier boot has been made active by the reboot since.
     */
    public void init() {
        String completedOnBootId = mSettings.getString(CommonESSettingKeys.UpdateCompletedOnBootId);
        if (!completedOnBootId.isEmpty() && !completedOnBootId.equals(getBootId())) {
            mSettings.put(CommonESSettingKeys.UpdateCompletedOnBootId, "");
            completedOnBootId = "";
        }
        mStatus = completedOnBootId.isEmpty() ? UpdateStatus.IDLE : UpdateStatus.UPDATED_NEED_REBOOT;
        Timber.d("init %s", mStatus);
    }

    public void applyPayload(String url, int payloadOffset, long payloadSize, Map<String, String> payloadProperties) {
        if (mStatus == UpdateStatus.UPDATED_NEED_REBOOT) {
            Timber.w("An update is waiting for a reboot");
            mCallback.sendPayloadApplicationComplete(ErrorCode.kError);
            return;
        }
        File outputDir = new File(payloadProperties.get(CommonESUpdateEngineProperties.PROPERTY_OUTPUT_DIR_ABSOLUTE_PATH));
        String version = payloadProperties.get(CommonESUpdateEngineProperties.PROPERTY_ARCHIVE_VERSION);
        setStatus(UpdateStatus.VERIFYING, 0);

        List<File> apks = new ArrayList<>();
        File selfApk = null;
        try (ZipFile zipFile = new ZipFile(Uri.parse(url).getPath())) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = new File(entry.getName()).getName();
                if (entry.isDirectory() || !name.toLowerCase(Locale.ENGLISH).endsWith("." + PackageFiles.ANDROID_PACKAGE)) {
                    continue;
                }
                File target;
                if (name.equalsIgnoreCase(SSCLIENT_APK)) {
                    target = selfApk = new File(Environment.getExternalStorageDirectory(), SSCLIENT_APK);
                } else {
                    target = new File(outputDir, name);
                    apks.add(target);
                }
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            Timber.e(e);
            finish(ErrorCode.kDownloadWriteError);
            return;
        }

        int found = apks.size() + (selfApk != null ? 1 : 0);
        String archiveCount = payloadProperties.get(CommonESUpdateEngineProperties.PROPERTY_ARCHIVE_COUNT);
        if (found == 0 || !String.valueOf(found).equals(archiveCount)) {
            Timber.e("Package holds %d APKs, expected %s", found, archiveCount);
            finish(ErrorCode.kPayloadMismatchedType);
            return;
        }

        setStatus(UpdateStatus.FINALIZING, 0);
        for (int i = 0; i < apks.size(); i++) {
            int result = new InstallPackage(mContext, apks.get(i)).install();
            // as in InstallApksAction: -1 the same version, -25 a newer one is installed already
            if (result != 0 && result != -1 && result != -25) {
                Timber.e("Install of %s failed: %d", apks.get(i).getName(), result);
                finish(ErrorCode.kPostinstallRunnerError);
                return;
            }
            setStatus(UpdateStatus.FINALIZING, (float) (i + 1) / apks.size());
        }

        Timber.d("Common ES %s applied", version);
        if (selfApk != null) {
            mSettings.put(CommonESSettingKeys.UpdateCompletedOnBootId, getBootId());
            setStatus(UpdateStatus.UPDATED_NEED_REBOOT, 1);
        } else {
            setStatus(UpdateStatus.IDLE, 1);
        }
        mCallback.sendPayloadApplicationComplete(ErrorCode.kSuccess);
    }

    private void finish(ErrorCode errorCode) {
        setStatus(UpdateStatus.IDLE, 0);
        mCallback.sendPayloadApplicationComplete(errorCode);
    }

    private void setStatus(UpdateStatus status, float progress) {
        mStatus = status;
        mCallback.sendStatusUpdate(0, progress, status, "", 0);
    }

    private static String getBootId() {
        try (BufferedReader reader = new BufferedReader(new FileReader(BOOT_ID_PATH))) {
            String line = reader.readLine();
            return line != null ? line.trim() : "";
        } catch (IOException e) {
            Timber.e(e);
            return "";
        }
    }
}
