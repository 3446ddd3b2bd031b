package com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine;

import java.io.File;
import java.io.IOException;

/**
 * Makes the payload spec of an update package.
 */
public interface PayloadSpecs {

    PayloadSpec forNonStreaming(File packageFile) throws IOException;

    PayloadSpec forStreaming(String updateUrl, long fileOffset, long fileSize, File extractedProperties) throws IOException;

    String specToString(PayloadSpec spec);
}
