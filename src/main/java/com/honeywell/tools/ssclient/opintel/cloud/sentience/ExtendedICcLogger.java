/*
 * ICcLogger plus a hook that subclasses implement to react to disconnect messages.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import com.honeywell.sentience.common.ICcLogger;

abstract class ExtendedICcLogger implements ICcLogger {
    protected abstract void disconnectMessageSeen();
}
