/*
 * Carries an external command's package name and payload for Gson under the keys PackageName and
 * Payload.
 */
package com.honeywell.tools.ssclient.dropbox.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ExtCommandArgs
 */

public class ExtCommandArgs extends AbstractCommandArgs {
    @Expose
    @SerializedName("PackageName")
    private final String mPackageName;

    @Expose
    @SerializedName("Payload")
    private final String mPayload;

    ExtCommandArgs(final String packageName,
                   final String payload) {
        // The package name goes both to the parent constructor and into this class's own exposed
        // field, so it is serialized under PackageName whatever the parent does with it.
        super(packageName);
        this.mPackageName = packageName;
        this.mPayload = payload;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPayload() {
        return mPayload;
    }

    @Override
    public String toString() {
        return super.toString() +
                "ExtCommandArgs{" +
                "mPackageName='" + mPackageName + '\'' +
                ", mPayload='" + mPayload + '\'' +
                '}';
    }
}
