// Stand-in for the device licence service's licence record (com.honeywell.licensing), which these
// machines lack. The stand-in service grants no licence, so nothing ever makes one of these.
package com.honeywell.licensing;

public interface License {
    String getFeature();

    String getVersion();

    String getActivationString();

    String getExpirationString();

    String getStatus();
}
