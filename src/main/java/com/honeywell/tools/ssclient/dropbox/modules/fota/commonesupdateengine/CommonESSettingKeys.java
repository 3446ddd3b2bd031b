/*
 * Keys for values stored in the common ES settings preferences.
 */
package com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdateengine;

/**
 * CommonESSettingKeys
 *
 */
public enum CommonESSettingKeys {

    UpdateCompletedOnBootId,

    DeltaUpdateFailures,

}
