/*
 * Parses an operational intelligence XML configuration given as a string, a file or a stream,
 * checks its root element, reads the version key and hands the parser to the matching versioned
 * parser for versions 1 to 6. The public entry points differ only in how the pull parser gets its
 * input, and all of them end in processInner, which validates, dispatches, then either applies the
 * parsed commands or normalizes the app settings. Results use TriState: False for missing or
 * rejected input, Default for read or XML errors, and True once a document has been read and
 * handled. The public methods are synchronized on the handler, so one instance processes one
 * document at a time.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * This class reads/parses/processes the configuration (XML document) file for operational intelligence
 * and passes the contents to a configuration reader which is built based on which version of the Intel XML file
 * it encounters.
 */
public class OpIntelConfigHandler implements IConstants {

    public static final String STORAGE_FILE = "DeviceOpIntel.xml";
    public static final String STORAGE_FILE_TEMP = "DeviceOpIntelTemp.xml";
    public static final String v4ONBOARD_OPINTEL = "v4OnboardOpIntel.xml";
    public static final String v5ONBOARD_OPINTEL = "v5OnboardOpIntel.xml";
    public static final String v5ONBOARD_ONPREM_OPINTEL = "v5OnboardOpIntel_OnPrem.xml";

    public static final String v5CLAIMED_OPINTEL = "v5AutoConnectOpIntelClaimed.xml";
    public static final String v5UNCLAIMED_OPINTEL = "v5AutoConnectOpIntelUnclaimed.xml";
    public static final String v5DISABLE_SOFTWARE = "v5AutoConnectOpIntelDisabled.xml";


    /**
     * Passed on to each versioned parser, to the command handler and to normalizeAppSettings.
     */
    private final Context mContext;

    public OpIntelConfigHandler(final Context context) {
        mContext = context;
    }

    /**
     * Read the XML document elements with the XmlPullParser interface.
     * Supports versions 1 through 6 of the document.
     */
    public synchronized TriState process(final String configDoc) {
        // Null or empty text is reported as False without building a parser.
        if (TextUtils.isEmpty(configDoc)) {
            return TriState.False;
        }
        TriState result = TriState.False;
        try {
            Timber.d("process");
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(configDoc));
            parser.nextTag();
            result = processInner(parser, "");
        } catch (IOException | XmlPullParserException e) {
            // A malformed document maps to Default rather than False, so callers can tell a broken
            // document from a rejected one.
            result = TriState.Default;
        }
        return result;
    }

    public synchronized TriState process(final File configFile) {
        // A missing file is False, while a file that exists but can't be opened or read is
        // Default.
        if (!configFile.exists()) {
            return TriState.False;
        }
        TriState result;
        Timber.d("process %s", configFile.getAbsolutePath());
        // try-with-resources closes the stream on every path, and the nested synchronized call
        // re-enters the lock this thread already holds.
        try (final InputStream is = new FileInputStream(configFile)) {
            // No output file name is given here, so normalizeAppSettings receives an empty string.
            result = process(is, "");
        } catch (IOException e) {
            result = TriState.Default;
        }
        return result;
    }

    public synchronized TriState process(final InputStream is) {
        return process(is, "");
    }

    /**
     * outputFilename is only forwarded to normalizeAppSettings, which runs only when no command
     * was applied.
     */
    public synchronized TriState process(final InputStream is, final String outputFilename) {
        TriState result = TriState.False;
        try {
            Timber.d("process");
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, StandardCharsets.UTF_8.name());
            parser.nextTag();
            result = processInner(parser, outputFilename);
        } catch (IOException | XmlPullParserException e) {
            result = TriState.Default;
        }
        return result;
    }

    private TriState processInner(final XmlPullParser parser, final String outputFilename) {
        TriState result;
        try {
            if (isXMLInvalid(parser)) {
                return TriState.False;
            }
            // Steps from the root onto its first child tag, where the version key is expected.
            parser.nextTag();
            OpIntelConfigParserBase opIntelConfigParser = null;
            // Example: a first child of <Key name="Version">5</Key> gives 5, while any other first
            // child gives 1 and leaves the parser on that child for the version 1 parser.
            int xmlVersion = getXMLVersion(parser);
            switch (xmlVersion) {
                case 1:
                    Timber.d("OpIntelConfigParserV1");
                    opIntelConfigParser = new OpIntelConfigParserV1(mContext);
                    opIntelConfigParser.readConfigDoc(parser);
                    break;
                case 2:
                    // For versions 2 to 6 the parser moves past the version text to the next tag
                    // before the versioned parser starts, while version 1 starts wherever
                    // getXMLVersion left it.
                    parser.nextTag();
                    Timber.d("OpIntelConfigParserV2");
                    opIntelConfigParser = new OpIntelConfigParserV2(mContext);
                    opIntelConfigParser.readConfigDoc(parser);
                    break;
                case 3:
                    parser.nextTag();
                    Timber.d("OpIntelConfigParserV3");
                    opIntelConfigParser = new OpIntelConfigParserV3(mContext);
                    opIntelConfigParser.readConfigDoc(parser);
                    break;
                case 4:
                    parser.nextTag();
                    Timber.d("OpIntelConfigParserV4");
                    opIntelConfigParser = new OpIntelConfigParserV4(mContext);
                    opIntelConfigParser.readConfigDoc(parser);
                    break;
                case 5:
                    parser.nextTag();
                    Timber.d("OpIntelConfigParserV5");
                    opIntelConfigParser = new OpIntelConfigParserV5(mContext);
                    opIntelConfigParser.readConfigDoc(parser);
                    break;
                case 6:
                    parser.nextTag();
                    Timber.d("OpIntelConfigParserV6");
                    opIntelConfigParser = new OpIntelConfigParserV6(mContext);
                    opIntelConfigParser.readConfigDoc(parser);
                    break;
                // Version numbers outside 1 to 6, such as 0 or 7, are rejected as False.
                default:
                    return TriState.False;
            }
            // app settings are only normalized when no commands were applied
            if (applyCommand(opIntelConfigParser)) {
                result = TriState.True;
            } else {
                opIntelConfigParser.normalizeAppSettings(mContext, xmlVersion, outputFilename);
                result = TriState.True;
            }
        } catch (IOException | XmlPullParserException e) {
            // Errors raised inside a versioned parser also map to Default, and they are logged
            // here.
            result = TriState.Default;
            Timber.e(e);
        }
        return result;
    }

    private boolean isXMLInvalid(final XmlPullParser parser) {
        // The root must be named ConfigDoc. Calling getName is safe here because nextTag left the
        // parser on a tag.
        if (!parser.getName().equals("ConfigDoc")) {
            Timber.d("no ConfigDoc");
            return true;
        }
        final String configDoc = parser.getAttributeValue(null, "name");
        // A missing name attribute is accepted. Only a name that is present and is not
        // DeviceOpIntel rejects the document.
        if (	configDoc != null &&
                !"DeviceOpIntel".equals(configDoc)) {
            Timber.d("no name");
            return true;
        }
        return false;
    }

    private int getXMLVersion(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        int result;
        String xmlVersion = "1";
        final String name = parser.getName();
        final String attrValue = parser.getAttributeValue(null, "name");
        // Only a first child Key whose name attribute is Version supplies the number, and
        // parser.next moves onto its text.
        if ((name.equals("Key")) && ("Version".equals(attrValue))) {
            parser.next();
            xmlVersion = parser.getText();
        }
        try {
            // Text that is not a plain integer, such as " 5" with spaces, falls back to version 1
            // and is logged.
            result = Integer.parseInt(xmlVersion);
        } catch (NumberFormatException e) {
            result = 1;
            Timber.e(e);
        }
        Timber.d("xmlVersion: %d", result);
        return result;
    }

    private boolean applyCommand(final OpIntelConfigParserBase opIntelConfigParser) {
        // A new command handler is built for each document and given the commands map collected by
        // the versioned parser. Its boolean picks the branch in processInner.
        final OpIntelCommandHandler opIntelCommandHandler = new OpIntelCommandHandler(mContext);
        return opIntelCommandHandler.applyCommands(opIntelConfigParser.getCommandsMap());
    }
}
