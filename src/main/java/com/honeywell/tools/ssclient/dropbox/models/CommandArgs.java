/*
 * Immutable set of asset-update arguments, serialized by Gson under the names given in
 * @SerializedName. Only code in this package, such as CommandArgsBuilder, can construct it, since
 * the constructor is package-private. The constructor passes the asset version up to
 * AbstractCommandArgs as the scheduled version and stamps the receive time. It then may replace
 * that scheduled version with the file id. Getters hand back the stored arrays and maps
 * themselves, not copies, so callers share them and can change them.
 */
package com.honeywell.tools.ssclient.dropbox.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;

public class CommandArgs extends AbstractCommandArgs {
    @SerializedName("AssetType")
    @Expose
    private final String mAssetType;
    @SerializedName("AssetVersion")
    @Expose
    private final String mAssetVersion;
    @SerializedName("CompatibleVersions")
    @Expose
    private final String[] mCompatibleVersions;
    @SerializedName("AssetComponent")
    @Expose
    private final String mAssetComponent;
    @SerializedName("VerificationCode")
    @Expose
    private final String mVerificationCode;
    @SerializedName("Priority")
    @Expose
    private final String mPriority;
    @SerializedName("AssetURL")
    @Expose
    private final String mAssetURL;
    @SerializedName("FileId")
    @Expose
    private final String mFileId;
    @SerializedName("UpdatePreferences")
    @Expose
    private final HashMap<String, Boolean> mUpdatePreferences;
    @SerializedName("ChecksumType")
    @Expose
    private final String mChecksumType;
    @SerializedName("FileSize")
    @Expose
    private final String mFileSize;
    /**
     * A string-to-string map that is null unless the builder was given one, like mAdditionalArgs
     * below.
     */
    @SerializedName("ExecutionWindow")
    @Expose
    private final HashMap<String, String> mExecutionWindow;
    @SerializedName("FileName")
    @Expose
    private final String mFileName;
    @SerializedName("AdditionalArgs")
    @Expose
    private final HashMap<String, String> mAdditionalArgs;

    /**
     * Reached through CommandArgsBuilder.build for every module other than DEVCOMMAND and
     * EXTCOMMAND. Arguments are stored as given, with no copying or validation here.
     */
    CommandArgs(final String assetType, final String assetVersion, final String[] compatibleVersions,
                final String assetComponent, final String verificationCode, final String priority,
                final String assetURL, final String fileId, final HashMap<String, Boolean> updatePreferences,
                final String checksumType, final String fileSize, final HashMap<String, String> executionWindow,
                final String fileName, final HashMap<String, String> additionalArgs) {
        // Sets mScheduledVersion to the asset version and mReceivedTimestamp to the current time,
        // before any field below is assigned.
        super(assetVersion);
        this.mAssetType = assetType;
        this.mAssetVersion = assetVersion;
        this.mCompatibleVersions = compatibleVersions;
        this.mAssetComponent = assetComponent;
        this.mVerificationCode = verificationCode;
        this.mPriority = priority;
        this.mAssetURL = assetURL;
        this.mFileId = fileId;
        this.mUpdatePreferences = updatePreferences;
        this.mChecksumType = checksumType;
        this.mFileSize = fileSize;
        this.mExecutionWindow = executionWindow;
        this.mFileName = fileName;
        this.mAdditionalArgs = additionalArgs;

        // Without an asset version, the FileId serves as the scheduled version
        if (TextUtils.isEmpty(assetVersion) && !TextUtils.isEmpty(fileId)) {
            // TextUtils.isEmpty treats null and "" alike. Example: assetVersion "" with fileId
            // "F1" gives scheduled version "F1". assetVersion "2.0" keeps "2.0" whatever the file
            // id. When both are empty, the empty or null asset version stays in place.
            mScheduledVersion = fileId;
        }
    }

    public String getAssetType() {
        return mAssetType;
    }

    public String getAssetVersion() {
        return mAssetVersion;
    }

    /**
     * Returns the stored array itself, which is null if the builder never set it.
     */
    public String[] getCompatibleVersions() {
        return mCompatibleVersions;
    }

    public String getAssetComponent() {
        return mAssetComponent;
    }

    public String getVerificationCode() {
        return mVerificationCode;
    }

    public String getPriority() {
        return mPriority;
    }

    public String getAssetURL() {
        return mAssetURL;
    }

    public String getFileId() {
        return mFileId;
    }

    public HashMap<String, Boolean> getUpdatePreferences() {
        return mUpdatePreferences;
    }

    public String getChecksumType() {
        return mChecksumType;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public String getFileName() {
        return mFileName;
    }

    public HashMap<String, String> getAdditionalArgs() {
        return mAdditionalArgs;
    }

    public HashMap<String, String> getExecutionWindow() {
        return mExecutionWindow;
    }

    @Override
    public String toString() {
        // Prefixes the base class's scheduled version and timestamp, then prints each field.
        // Arrays.toString renders the version array's contents rather than its identity, and map
        // contents are printed inside quotes like the strings.
        return super.toString() +
                "CommandArgs{" +
                "mAssetType='" + mAssetType + '\'' +
                ", mAssetVersion='" + mAssetVersion + '\'' +
                ", mCompatibleVersions=" + Arrays.toString(mCompatibleVersions) +
                ", mAssetComponent='" + mAssetComponent + '\'' +
                ", mVerificationCode='" + mVerificationCode + '\'' +
                ", mPriority='" + mPriority + '\'' +
                ", mAssetURL='" + mAssetURL + '\'' +
                ", mFileId='" + mFileId + '\'' +
                ", mUpdatePreferences='" + mUpdatePreferences + '\'' +
                ", mChecksumType='" + mChecksumType + '\'' +
                ", mFileSize='" + mFileSize + '\'' +
                ", mExecutionWindow='" + mExecutionWindow + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mAdditionalArgs ='" + mAdditionalArgs + '\'' +
                '}';
    }
}
