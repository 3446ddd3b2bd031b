/*
 * Base holder for command arguments. It records the version a command is scheduled for and the
 * wall-clock time, in milliseconds, when the object was built. Subclasses may overwrite the
 * scheduled version after this constructor runs.
 */
package com.honeywell.tools.ssclient.dropbox.models;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

public abstract class AbstractCommandArgs implements IConstants {
    protected String mScheduledVersion;
    protected long mReceivedTimestamp;

    AbstractCommandArgs(final String scheduledVersion) {
        this.mScheduledVersion = scheduledVersion;
        // The timestamp is taken when the arguments object is constructed, not when any command is
        // sent or processed.
        this.mReceivedTimestamp = System.currentTimeMillis();
    }

    public String getScheduledVersion() {
        return mScheduledVersion;
    }

    public long getReceivedTimestamp() { return mReceivedTimestamp; }

    @Override
    public String toString() {
        return "AbstractCommandArgs{" +
                "mScheduledVersion='" + mScheduledVersion + '\'' +
                ", mReceivedTimestamp=" + mReceivedTimestamp +
                '}';
    }
}
