/*
 * Carries the arguments of a device command for Gson, which writes the three exposed fields under
 * the keys CommandName, CommandParameters and AuthToken. The constructor also hands the command's
 * enum name to the parent class.
 */
package com.honeywell.tools.ssclient.dropbox.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * DevCommandArgs
 */

public class DevCommandArgs extends AbstractCommandArgs {
    @Expose
    @SerializedName("CommandName")
    private final DevCommandNames mDevCommandName;

    @Expose
    @SerializedName("CommandParameters")
    private final String mCommandParameters;

    @Expose
    @SerializedName("AuthToken")
    private final String mAuthToken;

    /**
     * commandName.name() runs before any field is set, so a null command name throws
     * NullPointerException at construction. toString can therefore call name() without a check.
     */
    DevCommandArgs(final DevCommandNames commandName,
                   final String commandParameters,
                   final String authToken) {
        super(commandName.name());
        this.mDevCommandName = commandName;
        this.mCommandParameters = commandParameters;
        this.mAuthToken = authToken;
    }

    public DevCommandNames getCommandName() {
        return mDevCommandName;
    }

    public String getCommandParameters() {
        return mCommandParameters;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    @Override
    public String toString() {
        return super.toString() +
                "DevCommandArgs{" +
                "mDevCommandName='" + mDevCommandName.name() + '\'' +
                ", mCommandParameters='" + mCommandParameters + '\'' +
                ", mAuthToken='" + mAuthToken + '\'' +
                '}';
    }
}
