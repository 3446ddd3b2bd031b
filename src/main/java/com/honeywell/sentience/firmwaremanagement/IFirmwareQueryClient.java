/*
 * Returns metadata for those of the given assets that have firmware updates available.
 */
package com.honeywell.sentience.firmwaremanagement;

import java.util.List;

public interface IFirmwareQueryClient {
    List<AssetMetaData> queryForFirmwareUpdate(AssetDetails[] assetDetails) throws Exception ;
}
