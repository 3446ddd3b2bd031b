/*
 * Update configuration for the common ES engine that adds a version and an output directory to the
 * base name, URL and install type. Instances come from JSON or the full constructor, and the
 * engine reads both extra values when it prepares payload properties.
 */
package com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdateengine;

import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CommonESConfig
 *
 */
public class CommonESConfig extends UpdateConfig {

    private String mVersion;

    private String mAbsolutePathToOutputDir;

    protected CommonESConfig() {
        super();
    }

    /**
     * Copies only the base fields; fromJson fills the rest afterwards.
     */
    private CommonESConfig(UpdateConfig updateConfig) {
        mName = updateConfig.getName();
        mUrl = updateConfig.getUrl();
        mAbInstallType = updateConfig.getInstallType();
    }

    public CommonESConfig(final String name
            , final String url
            , final int installType
            , final String version
            , final String absolutePathToOutputDir) {
        super(name, url, installType);
        mVersion = version;
        mAbsolutePathToOutputDir = absolutePathToOutputDir;
    }

    /**
     * Parses the JSON twice, once through the base parser and once for the two extra keys. A
     * missing "version" or "AbsolutePathToOutputDir" throws JSONException, and the raw text is
     * kept as well.
     */
    public static CommonESConfig fromJson(String json)  throws JSONException {
        UpdateConfig updateConfig = UpdateConfig.fromJson(json);
        CommonESConfig commonESConfig = new CommonESConfig(updateConfig);
        JSONObject jsonObject = new JSONObject(json);
        commonESConfig.mVersion = jsonObject.getString("version");
        commonESConfig.mAbsolutePathToOutputDir = jsonObject.getString("AbsolutePathToOutputDir");
        commonESConfig.mRawJson = json;
        return commonESConfig;
    }

    String getVersion() { return mVersion; }

    String getOutputDirPath() { return mAbsolutePathToOutputDir; }
}
