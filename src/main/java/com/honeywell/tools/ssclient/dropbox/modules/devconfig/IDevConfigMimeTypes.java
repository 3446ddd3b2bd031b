/*
 * Defines the MIME type strings that decide how a downloaded device-config file is applied.
 */
package com.honeywell.tools.ssclient.dropbox.modules.devconfig;

public interface IDevConfigMimeTypes {

    String MIMETYPE_EZCONFIG = "text/xml-hon-device-config";
    String MIMETYPE_LICENSE = "text/xml-hon-license-config";
    String MIMETYPE_PROVISIONER = "text/xml-hon-provisioner-tasks";
}
