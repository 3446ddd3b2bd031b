package com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An update to apply: its name, the URL of the package and how it is installed.
 */
public class UpdateConfig {

    /** The package is on the device and is applied from the file. */
    public static final int AB_INSTALL_TYPE_NON_STREAMING = 0;

    protected String mName;
    protected String mUrl;
    protected int mAbInstallType;
    protected String mRawJson;

    protected UpdateConfig() {
    }

    public UpdateConfig(String name, String url, int installType) {
        mName = name;
        mUrl = url;
        mAbInstallType = installType;
    }

    /**
     * Reads "name" and "url"; "install_type" defaults to non-streaming.
     */
    public static UpdateConfig fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        UpdateConfig c = new UpdateConfig(o.getString("name"), o.getString("url"),
                o.optInt("install_type", AB_INSTALL_TYPE_NON_STREAMING));
        c.mRawJson = json;
        return c;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getInstallType() {
        return mAbInstallType;
    }
}
