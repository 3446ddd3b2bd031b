package com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.honeywell.tools.ssclient.dropbox.typeadapters.RuntimeTypeAdapterFactory;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * OnboardConfigHandler class which handles the complete onboard xml file handling
 */
public class OnboardConfigHandler implements IConstants {
    public static final String STORAGE_FILE = "DeviceOnboarding.xml";
    private static final boolean DBG = false;
    private final Context mContext;

    public OnboardConfigHandler(final Context context) {
        mContext = context;
    }

    /**
     * All occurring exceptions are written to the log and an empty string is returned
     * All other cases will be marked in isXMLValid
     *
     * @return json Value, which will be parsed into the @ref OnboardConfigDataBase class
     */
    public String process(InputStream istream) {
        String rtn_json = "";
        try {
            OnboardConfigDataBase onboardConfigData = processInner(istream);

            // test xml data is valid
            if (!onboardConfigData.isXMLValid()) {
                return rtn_json;
            }

            RuntimeTypeAdapterFactory<OnboardConfigDataBase> configDataBaseInterfaceAdapter = RuntimeTypeAdapterFactory
                    .of(OnboardConfigDataBase.class)
                    .registerSubtype(OnboardConfigDataV1.class)
                    .registerSubtype(OnboardConfigDataV2.class);

            Gson myGson = new GsonBuilder()
                    .registerTypeAdapterFactory(configDataBaseInterfaceAdapter).create();

            rtn_json = myGson.toJson(onboardConfigData);
        } catch (final JsonParseException e) {
            Timber.e(e); //$NON-NLS-1$
        }
        return rtn_json;
    }

    private OnboardConfigDataBase processInner(final InputStream istream) {
        OnboardConfigDataBase onboardConfigData = new OnboardConfigDataBase();

        // we accept only valid xml files
        onboardConfigData.setXMLValid(true);
        try {
            // adjust and check xml data
            String data = FileHelpers.loadFileAsString(istream);
            if (TextUtils.isEmpty(data)) {
                onboardConfigData.setXMLValid(false);
                return onboardConfigData;
            }

            // now check elements of xml data
            final XmlPullParser parser = Xml.newPullParser();

            InputStream dataStream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8.name()));
            parser.setInput(dataStream, StandardCharsets.UTF_8.name());
            parser.nextTag();

            // we read the ConfigDoc element
            if (isXMLInvalid(parser)) {
                onboardConfigData.setXMLValid(false);
                return onboardConfigData;
            }

            parser.nextTag();

            // check the version of this onboard xml and create the right OnboardConfigParserBase
            OnboardConfigParserBase onboardConfigParser = null;
            int xmlVersion = getXMLVersion(parser);
            switch (xmlVersion) {
                case 1:
                    Timber.d("OnboardConfigParserV1");
                    onboardConfigParser = new OnboardConfigParserV1(mContext);
                    break;
                case 2:
                    Timber.d("OnboardConfigParserV2");
                    onboardConfigParser = new OnboardConfigParserV2(mContext);
                    break;
                default:
                    onboardConfigData.setXMLValid(false);
                    break;
            }

            // break right now, no XMLVersion support
            if (onboardConfigParser == null) {
                return onboardConfigData;
            }

            // now read the full XML doc from the OnboardConfigParserBase
            boolean readCfg = onboardConfigParser.readConfigDoc(parser);

            // read right now, so we can take the data values from here
            if (readCfg) {
                onboardConfigData = onboardConfigParser.getOnboardConfigData();
                String xmlDataToCompare = onboardConfigParser.getActualXMLDataToCompare(data);
                onboardConfigData.setBaseXMLData(xmlDataToCompare);
            }

            onboardConfigData.setXMLValid(readCfg);

        } catch (final IOException | XmlPullParserException e) {
            onboardConfigData.setXMLValid(false);
            Timber.e(e);
        }

        return onboardConfigData;
    }

    /**
     * check the start tags for the correct format, should be
     * <ConfigDoc name="DeviceOnboarding">
     * </>
     *
     * @param parser
     * @return Document is invalid
     */
    private boolean isXMLInvalid(final XmlPullParser parser) {
        String tag = parser.getName();
        if (!tag.equals("ConfigDoc")) {
            Timber.d("no ConfigDoc");
            return true;
        }

        String strAttributeValue = parser.getAttributeValue(null, "name");
        if (!"DeviceOnboarding".equals(strAttributeValue)) {
            Timber.d("no name");
            return true;
        }

        return false;
    }

    /**
     * check for the version of onboarding xml
     * <ConfigDoc name="DeviceOnboarding">
     * <Key name="Version">2</Key>
     * </>
     *
     * @param parser
     * @return version number, if we can't get the version, then assume we have version 1
     */
    private int getXMLVersion(final XmlPullParser parser) throws IOException, XmlPullParserException {
        String xmlVersionOutput = "1";
        int xmlVersion = 1;
        String tag = parser.getName();
        String strAttributeValue = parser.getAttributeValue(null, "name");
        if (tag.equals("Key") && "Version".equals(strAttributeValue)) {
            parser.next();
            xmlVersionOutput = parser.getText();
        }

        //check if we have a int version as content -- if not it's version 1
        try {
            xmlVersion = Integer.parseInt(xmlVersionOutput);
        } catch (NumberFormatException nfe) {
            Timber.e(nfe);
        }

        Timber.d("xmlVersion: %d", xmlVersion);
        return xmlVersion;
    }
}
