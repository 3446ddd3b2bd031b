/*
 * Collects command fields through chained setters and turns them into one of three argument types,
 * chosen by the module passed to build. DEVCOMMAND yields DevCommandArgs from the command name,
 * parameters and auth token. EXTCOMMAND yields ExtCommandArgs from the package name and payload.
 * Every other module yields CommandArgs from the asset fields. Setters only store values, so all
 * checks happen in build, and fields that don't belong to the chosen module are ignored. build
 * does not reset anything, so a reused builder keeps its earlier values.
 */
package com.honeywell.tools.ssclient.dropbox.models;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.util.HashMap;

import timber.log.Timber;

public class CommandArgsBuilder implements IConstants {
    /**
     * String fields start as "" rather than null, so an unset field reaches CommandArgs as empty.
     * mCompatibleVersions and the three maps start as null.
     */
    private String mAssetType = "";
    private String mAssetVersion = "";
    private String[] mCompatibleVersions;
    private String mAssetComponent = "";
    private String mVerificationCode = "";
    private String mPriority = "";
    private String mAssetURL = "";
    private String mFileId = "";
    HashMap<String, Boolean> mUpdatePreferences = null;

    /**
     * Used only for DEVCOMMAND; mCommandName must match a DevCommandNames constant name exactly.
     */
    private String mCommandName = "";
    private String mCommandParameters = "";
    private String mAuthToken = "";

    /**
     * Used only for EXTCOMMAND, where both must be non-empty.
     */
    private String mPackageName = "";
    private String mPayload = "";

    private String mChecksumType = "";
    private String mFileSize = "";
    HashMap<String, String> mExecutionWindow = null;
    private String mFileName = "";
    HashMap<String, String> mAdditionalArgs;

    public CommandArgsBuilder setAssetType(final String param) {
        this.mAssetType = param;
        return this;
    }

    public CommandArgsBuilder setAssetVersion(final String param) {
        this.mAssetVersion = param;
        return this;
    }

    public CommandArgsBuilder setCompatibleVersions(final String[] param) {
        this.mCompatibleVersions = param;
        return this;
    }

    public CommandArgsBuilder setAssetComponent(final String param) {
        this.mAssetComponent = param;
        return this;
    }

    public CommandArgsBuilder setVerificationCode(final String param) {
        this.mVerificationCode = param;
        return this;
    }

    public CommandArgsBuilder setFileSize(final String param) {
        this.mFileSize = param;
        return this;
    }

    public CommandArgsBuilder setPriority(final String param) {
        this.mPriority = param;
        return this;
    }

    public CommandArgsBuilder setAssetURL(final String param) {
        this.mAssetURL = param;
        return this;
    }

    public CommandArgsBuilder setCommandName(final String param) {
        this.mCommandName = param;
        return this;
    }

    public CommandArgsBuilder setCommandParameters(final String param) {
        this.mCommandParameters = param;
        return this;
    }

    public CommandArgsBuilder setAuthToken(final String param) {
        this.mAuthToken = param;
        return this;
    }

    public CommandArgsBuilder setFileId(final String param) {
        this.mFileId = param;
        return this;
    }

    public CommandArgsBuilder setPackageName(final String param) {
        this.mPackageName = param;
        return this;
    }

    public CommandArgsBuilder setPayload(final String param) {
        this.mPayload = param;
        return this;
    }

    public CommandArgsBuilder setUpdatePreferences(final HashMap<String, Boolean> param) {
        this.mUpdatePreferences = param;
        return this;
    }

    public CommandArgsBuilder setExecutionWindow(final HashMap<String, String> param) {
        this.mExecutionWindow = param;
        return this;
    }

    public CommandArgsBuilder setChecksumType(final String param) {
        this.mChecksumType = param;
        return this;
    }

    public CommandArgsBuilder setFileName(final String param) {
        this.mFileName = param;
        return this;
    }

    public CommandArgsBuilder setAdditionalArgs(final HashMap<String, String> param){
        this.mAdditionalArgs = param;
        return this;
    }

    /**
     * Throws RuntimeException when a required field for the chosen module is empty. A null
     * commandModule fails in the switch with a NullPointerException.
     */
    public AbstractCommandArgs build(final CommandModules commandModule) {
        switch (commandModule) {
            case DEVCOMMAND:
                // isEmpty also rejects a name reset to null through setCommandName.
                if (TextUtils.isEmpty(mCommandName)) {
                    throw  new RuntimeException("mCommandName cannot be empty");
                }
                DevCommandNames commandName;
                try {
                    // Enum valueOf matches the constant name case-sensitively, so a name that
                    // differs only in case is rejected.
                    commandName = DevCommandNames.valueOf(mCommandName);
                } catch (IllegalArgumentException e) {
                    // The IllegalArgumentException is logged, then replaced by a RuntimeException
                    // that does not carry it as cause.
                    Timber.e(e);
                    throw new RuntimeException("Command name not recognized");
                }
                return new DevCommandArgs(commandName, mCommandParameters, mAuthToken);
            case EXTCOMMAND:
                if (TextUtils.isEmpty(mPackageName) || TextUtils.isEmpty(mPayload)) {
                    throw new RuntimeException("mPackageName or mPayload cannot be empty");
                }
                return new ExtCommandArgs(mPackageName,mPayload);
            case APPOTA:
                if (TextUtils.isEmpty(mAssetType)) {
                    throw new RuntimeException("mAssetType cannot be empty");
                }
                // APPOTA only checks mAssetType, then leaves the switch to share the CommandArgs
                // path below.
                break;
            default:
                // Modules without a case of their own get CommandArgs with no field checks at all.
                break;
        }

        return new CommandArgs(mAssetType,
                mAssetVersion,
                mCompatibleVersions,
                mAssetComponent,
                mVerificationCode,
                mPriority,
                mAssetURL,
                mFileId,
                mUpdatePreferences,
                mChecksumType,
                mFileSize,
                mExecutionWindow,
                mFileName,
                mAdditionalArgs);
    }
}
