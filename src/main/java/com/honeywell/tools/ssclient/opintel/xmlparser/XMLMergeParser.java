/*
 * Carries device-specific OpIntel settings over into the bundled template configuration.
 * mergeOpIntelConfiguration reads DeviceOpIntel.xml from app storage into a map from section path
 * plus key name to value. It substitutes those values into the text of the v5OnboardOpIntel.xml
 * asset, then writes the result back over DeviceOpIntel.xml and copies it to the EZConfig persist
 * folder. Parsing and merging share the map, so parsing must come first. If the device file cannot
 * be read, the map stays empty and the template is written without substitutions.
 */
package com.honeywell.tools.ssclient.opintel.xmlparser;

import android.content.Context;

import androidx.annotation.NonNull;

import com.honeywell.tools.ssclient.opintel.helpers.ConfigurationFileCourier;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IXMLMergeConstants;
import com.honeywell.tools.ssclient.opintel.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

@SuppressWarnings({"StringConcatenationInLoop", "StringBufferReplaceableByString"})
public class XMLMergeParser implements IXMLMergeConstants {

    private final Map<String, String> mHierarchyMap;
    private final Context mContext;

    public XMLMergeParser(@NonNull Context ctx) {
        mContext = ctx;
        mHierarchyMap = new HashMap<>();
    }

    public void mergeOpIntelConfiguration() {

        parseAssetOpIntelFile();
        String configurationXML = mergeDeviceOpIntelXml();
        writeMergedXML(configurationXML);
    }

    private void writeMergedXML(String mergedConfigurationXml) {

        // This overwrites the same file that parseAssetOpIntelFile reads, so the merged result
        // becomes the input of the next merge.
        File configurationFile = new File(mContext.getFilesDir(), "DeviceOpIntel.xml");
        try {
            FileHelpers.copyToFileOrThrow(mergedConfigurationXml.getBytes(), configurationFile);
            ConfigurationFileCourier.copyFileToEZConfigPersistFolder(mContext, configurationFile, "DeviceOpIntel");
        } catch (IOException ex) {
            Timber.e(ex);
        }
    }

    private void parseAssetOpIntelFile() {

        try {

            File configurationFile = new File(mContext.getFilesDir(), "DeviceOpIntel.xml");

            // A missing or unreadable file raises an IOException, which is logged, and the map is
            // left as it was.
            String deviceXmlContent = FileHelpers.loadFileAsString(new FileInputStream(configurationFile));

            parseDeviceOpIntelXML(deviceXmlContent);
        } catch (IOException ex) {
            Timber.e(ex);
        }

    }

    public void parseDeviceOpIntelXML(final String strDeviceOpIntelXML) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            ByteArrayInputStream inputStream = new ByteArrayInputStream(strDeviceOpIntelXML.getBytes(StandardCharsets.UTF_8));

            // Namespace processing is off, so element names are matched as the plain strings
            // Section and Key.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            parser.setInput(inputStream, null);
            parseXML(parser);
            // The JSON form is built only for the debug log.
            JSONObject json = new JSONObject(mHierarchyMap);
            Timber.d("hierarchyMap %s", json.toString());
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void parseXML(XmlPullParser mParser) throws XmlPullParserException, IOException {
        // Holds the comma-joined names of every Section start tag seen so far. Nothing is removed
        // at a section's end, so later keys carry all earlier section names. For example, <Section
        // name="A"><Key name="k">v</Key> gives the entry "A,k" -> "v", and a key before any
        // section gives ",k".
        StringBuilder sections = new StringBuilder();
        String sectionName;
        String keyName;
        int event = mParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String name = mParser.getName();

            switch (event) {
                case XmlPullParser.START_TAG:
                    if (name != null && name.equals("Section")) {
                        // A Section without a name attribute yields null, which StringBuilder
                        // appends as the text null. mergeDeviceOpIntelXml treats that name like
                        // HHPReserved.
                        sectionName = mParser.getAttributeValue(null, "name");
                        if (!sections.toString().equals("")) {
                            sections.append(",");
                        }

                        sections.append(sectionName);
                    } else if (name != null && name.equals("Key")) {
                        keyName = mParser.getAttributeValue(null, "name");
                        // nextText reads the element text and leaves the parser on the Key end
                        // tag. Empty values are not stored, so the template's value for that key
                        // is kept.
                        String keyValue = mParser.nextText();

                        if (!keyValue.isEmpty()) {
                            mHierarchyMap.put(sections + "," + keyName, keyValue);
                            Timber.d("keyName: %s sections:%s", keyName, sections);
                        }
                    }
                    break;
            }

            event = mParser.next();
        }
    }

    public String mergeDeviceOpIntelXml() {

        String strV5OnboardOpIntel;
        strV5OnboardOpIntel = FileHelpers.loadFileFromAssetsAsString(mContext, "v5OnboardOpIntel.xml");
        Timber.d("Device OpIntel Merging Started");
        try {
            String strSectionStartKey;
            String key;
            String strSectionEndKey;
            String value;
            String strHHPReserved;
            for (Map.Entry<String, String> entry : mHierarchyMap.entrySet()) {

                // The text after the last comma is the key name, and the text before it is the
                // section path. For ",k", commaPos is 0, the path is empty, and the top-level
                // branch below runs.
                int commaPos = entry.getKey().lastIndexOf(",");

                key = entry.getKey().substring(commaPos + 1);
                String strCommaSeparatedParentNodes = entry.getKey().substring(0, commaPos);
                if (!strCommaSeparatedParentNodes.isEmpty()) {
                    Timber.d("strCommaSeparatedParentNodes are not empty");
                    // Only the innermost section name is used. For "A,B,k", the template is
                    // searched for <Section name="B">.
                    String sectionName = strCommaSeparatedParentNodes.substring(strCommaSeparatedParentNodes.lastIndexOf(",") + 1);
                    strSectionStartKey = "<Section name=\"" + sectionName + "\">";
                    strSectionEndKey = "</Section>";
                    if (sectionName.equals("HHPReserved") || sectionName.equals("null")) {
                        strHHPReserved = "<HHPReserved name=\"HHPReserved\">";
                        strSectionStartKey = strHHPReserved;
                        strSectionEndKey = "</HHPReserved>";
                    }
                    // Working on the section's inner text means that a key name shared by several
                    // sections is changed only within this one.
                    String strSection = StringUtils.substringBetween(strV5OnboardOpIntel, strSectionStartKey, strSectionEndKey);
                    if (strSection != null) {
                        if (mHierarchyMap.containsKey(entry.getKey())) {
                            if (StringUtils.isContain(strSection, key)) {
                                value = mHierarchyMap.get(entry.getKey());
                                strSectionStartKey = "<Key name=\"" + key + "\">";
                                strSectionEndKey = "</Key>";
                                String oldValue = StringUtils.substringBetween(strSection, strSectionStartKey, strSectionEndKey);
                                String newKeyElement = strSectionStartKey + escapeXmlText(value) + strSectionEndKey;
                                // The old element is rebuilt from the template's current text so
                                // that the replacement matches that element exactly.
                                String oldKeyElement = strSectionStartKey + oldValue + strSectionEndKey;
                                String updatedSection = StringUtils.replace(strSection, oldKeyElement, newKeyElement, 1, false);
                                strV5OnboardOpIntel = StringUtils.replace(strV5OnboardOpIntel, strSection, updatedSection, 1, false);
                            }
                        }
                    }
                } else {
                    // A top-level Version key is skipped, so the template keeps its own version.
                    if (key.equalsIgnoreCase("Version")) {
                        continue;
                    }
                    value = mHierarchyMap.get(entry.getKey());
                    strSectionStartKey = "<Key name=\"" + key + "\">";
                    strSectionEndKey = "</Key>";
                    String oldValue = StringUtils.substringBetween(strV5OnboardOpIntel, strSectionStartKey, strSectionEndKey);
                    String newKeyElement = strSectionStartKey + escapeXmlText(value) + strSectionEndKey;
                    String oldKeyElement = strSectionStartKey + oldValue + strSectionEndKey;
                    strV5OnboardOpIntel = StringUtils.replace(strV5OnboardOpIntel, oldKeyElement, newKeyElement, 1, false);
                }
            }
        } catch (Exception ex) {
            // An exception stops merging, but the partly merged text is still returned and
            // written.
            Timber.e(ex);
        }
        Timber.d("Device OpIntel Merging Ended");
        return strV5OnboardOpIntel;
    }

    // The ampersand is replaced first so that the ampersands added for < and > are not escaped
    // again. For example, a<b&c becomes a&lt;b&amp;c.
    private static String escapeXmlText(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
