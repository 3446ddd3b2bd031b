/*
 * Callback that PutFileForAssetSyncRequest.putFile invokes with the request's file and write-side
 * descriptor, returning a boolean result.
 */
package com.honeywell.tools.honeywelloiprovidercontract.interfaces;

import android.os.ParcelFileDescriptor;

import java.io.File;

public interface IPutFileProcessor {
    boolean process(File inputFile, ParcelFileDescriptor writeSide);
}
