/*
 * Base envelope for a command, which Gson serializes under the @SerializedName keys. It holds the
 * command text, its module, its format version, and an optional asset version and filename. The
 * three constructors differ in which field they fill. The no-arg one sets the command text to "",
 * the format-version one sets only the version, and the string one sets only the text, leaving the
 * other fields null. The remaining fields are filled through setters.
 */
package com.honeywell.tools.ssclient.dropbox.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.honeywell.tools.ssclient.dropbox.commands.CommandFormatVersions;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

public class CommandAsJson implements IConstants {
    @SerializedName("CommandAsJson")
    @Expose
    private String mCommandAsJson;
    @SerializedName("CommandModule")
    @Expose
    private CommandModules mCommandModule;
    @SerializedName("CommandFormatVersion")
    @Expose
    private CommandFormatVersions mCommandFormatVersion;

    @SerializedName("AssetNewVersion")
    @Expose
    private String mAssetNewVersion;

    @SerializedName("AssetFilename")
    @Expose
    private String mAssetFilename;

    public CommandAsJson() {
        this.mCommandAsJson = "";
    }

    /**
     * Subclasses such as CommandAsJsonV1 use this to fix their format version; mCommandAsJson
     * stays null rather than "".
     */
    public CommandAsJson(CommandFormatVersions commandFormatVersion) {
        this.mCommandFormatVersion = commandFormatVersion;
    }

    public CommandAsJson(String commandAsJson) {
        this.mCommandAsJson = commandAsJson;
    }

    public String getCommandAsJson() {
        return mCommandAsJson;
    }

    public void setCommandAsJson(String commandAsJson) {
        this.mCommandAsJson = commandAsJson;
    }

    public CommandModules getCommandModule() {
        return mCommandModule;
    }

    public void setCommandModule(CommandModules commandModule) {
        mCommandModule = commandModule;
    }

    public CommandFormatVersions getCommandFormatVersion() {
        return mCommandFormatVersion;
    }

    public void setCommandFormatVersion(CommandFormatVersions commandFormatVersion) {
        mCommandFormatVersion = commandFormatVersion;
    }

    public String getAssetNewVersion() {
        return mAssetNewVersion;
    }

    public void setAssetNewVersion(String mAssetNewVersion) {
        this.mAssetNewVersion = mAssetNewVersion;
    }

    public String getAssetFilename() {
        return mAssetFilename;
    }

    public void setAssetFilename(String mAssetFilename) {
        this.mAssetFilename = mAssetFilename;
    }

    @Override
    public String toString() {
        // Prints the module inside quotes and the format version without them; null fields appear
        // as the text null.
        return "CommandAsJson{" +
                "CommandAsJson='" + mCommandAsJson + '\'' +
                ", CommandModule='" + mCommandModule + '\'' +
                ", CommandFormatVersion=" + mCommandFormatVersion +
                ", AssetNewVersion='" + mAssetNewVersion + '\'' +
                ", AssetFilename='" + mAssetFilename + '\'' +
                '}';
    }
}
