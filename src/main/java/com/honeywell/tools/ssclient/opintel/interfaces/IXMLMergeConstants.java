/*
 * Declares shared constants: four string key names, an empty string, and MAX equal to one.
 */
package com.honeywell.tools.ssclient.opintel.interfaces;

public interface IXMLMergeConstants {
    int MAX = 1;
    String VERSION = "Version";
    String EMPTY_STRING = "";
    String KEY_NAME = "name";
    String KEY_SECTION = "Section";
    String KEY_ITEM = "Key";
}
