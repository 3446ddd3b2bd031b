/*
 * XPath expressions that select the document name attribute, the version key, an app-setting key
 * and several command keys in a configuration document, plus subsystem names in a device-info
 * document.
 */
package com.honeywell.tools.ssclient.opintel.interfaces;

public interface IEZConfigAttributes {
    String CONFIG_DOC_ATTRIBUTE = "/ConfigDoc/@name";
    String VERSION_ATTRIBUTE = "/ConfigDoc/Key[@name=\"Version\"]";
    String AGENT_CONNECT_DIRECT_ATTRIBUTE = "/ConfigDoc/Section[@name=\"AppSettings\"]/Key[@name=\"AgentConnectDirect\"]";
    String PLANT_DEBUG_TREE_ATTRIBUTE = "/ConfigDoc/Section[@name=\"Commands\"]/Key[@name=\"PlantDebugTree\"]";
    String CLEAR_DATABASE_ATTRIBUTE = "/ConfigDoc/Section[@name=\"Commands\"]/Key[@name=\"ClearDatabase\"]";
    String EXPORT_DATABASE_ATTRIBUTE = "/ConfigDoc/Section[@name=\"Commands\"]/Key[@name=\"ExportDatabase\"]";
    String TEST_CONFIG_XML_ATTRIBUTE = "/ConfigDoc/Section[@name=\"Commands\"]/Key[@name=\"TestConfigXML\"]";
    /**
     * Starts from a different root element than the others, so it applies to a separate document.
     */
    String DEVINFO_ATTRIBUTE = "/DevInfo/Subsystem/@Name";
}
