/*
 * Reads a configuration XML document, from a file or from a string, and answers several questions
 * about it: which subsystem it names, whether that matches an expected subsystem, its integer
 * version, its AgentConnectDirect setting, and whether any of four command keys is set to 1. Most
 * public queries come in a File form and a String form; each parses the input into a DOM Document
 * and passes it to a Document-level helper that runs XPath against it. Parse or XPath failures are
 * logged through Timber and turned into a sentinel result: an empty string, -1,
 * AgentConnectDirect.Unknown or TriState.Default. No state is kept between calls.
 */
package com.honeywell.tools.ssclient.opintel.helpers;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.interfaces.ISubsystemNames;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.interfaces.IEZConfigAttributes;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import timber.log.Timber;

/**
 * Holds no fields and every method is static, creating its own parser and XPath factories per
 * call, so no call depends on another having run first.
 */
public class ConfigurationFileChecker implements IConstants, IEZConfigAttributes, ISubsystemNames {

    public static TriState isValidConfigurationFile(final File configurationFile) {
        if ( configurationFile == null || configurationFile.isDirectory() || !configurationFile.exists() ) {
            return TriState.Default;
        }
        return getSubSystemName(configurationFile).equals("") ? TriState.False : TriState.True;
    }

    /**
     * Unlike the one-argument form, this checks that the file names exactly the expected subsystem
     * in value; an empty value is treated as unusable input and gives Default.
     */
    public static TriState isValidConfigurationFile(final File configurationFile, final String value) {
        if ( configurationFile == null || configurationFile.isDirectory() || !configurationFile.exists() || TextUtils.isEmpty(value) ) {
            return TriState.Default;
        }
        return isValidConfigurationFileInner(configurationFile, value) ? TriState.True : TriState.False;
    }

    /**
     * String counterpart of the file check above: empty data or an empty expected value give
     * Default, otherwise the XML text is parsed and compared.
     */
    public static TriState isValidConfigurationFile(final String configurationData, final String value) {
        if ( TextUtils.isEmpty(configurationData) || TextUtils.isEmpty(value) ) {
            return TriState.Default;
        }
        return isValidConfigurationFileInner(configurationData, value) ? TriState.True : TriState.False;
    }

    /**
     * The XPath is chosen from the expected name itself, then the extracted name must equal value
     * exactly, case included.
     */
    private static boolean isValidConfigurationFileInner(final String data, final String value) {
        final String attribute = getAttributeForSubSystem(value);
        return getSubSystemName(data, attribute).equals(value) ? true : false;
    }

    private static boolean isValidConfigurationFileInner(final File configurationFileOrDirectory, final String value) {
        final String attribute = getAttributeForSubSystem(value);
        return getSubSystemName(configurationFileOrDirectory, attribute).equals(value) ? true : false;
    }

    /**
     * Same match for a Document that is already parsed, skipping the parse step.
     */
    private static boolean isValidConfigurationFileInner(final Document document, final String value) {
        final String attribute = getAttributeForSubSystem(value);
        return getSubSystemName(document, attribute).equals(value) ? true : false;
    }

    /**
     * Example: "LicenseManager" reads the Name attribute of /DevInfo/Subsystem, while any other
     * value such as "Scanner" reads the name attribute of a ConfigDoc root. A switch on a null
     * String throws NullPointerException, which the public callers avoid by rejecting empty values
     * first.
     */
    private static String getAttributeForSubSystem(final String value) {
        switch (value) {
            case "LicenseManager":
                return "/DevInfo/Subsystem/@Name";
            default:
                return "/ConfigDoc/@name";
        }
    }

    /**
     * Always uses the ConfigDoc path, so a file whose root is DevInfo yields an empty string here.
     */
    public static String getSubSystemName(final File configurationFileOrDirectory) {
        return getSubSystemName(configurationFileOrDirectory, "/ConfigDoc/@name");
    }

    public static String getSubSystemName(final Document document) {
        return getSubSystemName(document, "/ConfigDoc/@name");
    }

    /**
     * An empty string comes back for empty arguments, for XML that does not parse, and, through
     * the Document overload, for a bad XPath or a missing attribute.
     */
    public static String getSubSystemName(final String data, final String attribute) {
        if ( TextUtils.isEmpty(data) || TextUtils.isEmpty(attribute) ) {
            return "";
        }
        final StringReader stringReader = new StringReader(data);
        final InputSource inputSource = new InputSource(stringReader);
        final String result;
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            final Document document = documentBuilder.parse(inputSource);
            result = getSubSystemName(document, attribute);
        } catch (IOException | ParserConfigurationException | SAXException exception) {
            Timber.e(exception);
            return "";
        }
        return result;
    }

    /**
     * Existence is checked before parsing, so a missing file returns an empty string without
     * reaching the parser or the log.
     */
    public static String getSubSystemName(final File configurationFileOrDirectory, final String attribute) {
        if ( configurationFileOrDirectory == null || configurationFileOrDirectory.isDirectory() || !configurationFileOrDirectory.exists() || TextUtils.isEmpty(attribute) ) {
            return "";
        }
        final String result;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final Document document = builder.parse(configurationFileOrDirectory);
            result = getSubSystemName(document, attribute);
        } catch (IOException | ParserConfigurationException | SAXException exception) {
            Timber.e(exception);
            return "";
        }
        return result;
    }

    public static String getSubSystemName(final Document document, final String attribute) {
        if (document == null || TextUtils.isEmpty(attribute)) {
            return "";
        }
        final String result;
        try {
            final XPathFactory pathFactory = XPathFactory.newInstance();
            final XPath path = pathFactory.newXPath();
            final XPathExpression expression = path.compile(attribute);
            result = (String) expression.evaluate(document, XPathConstants.STRING);
        } catch (XPathExpressionException exception) {
            Timber.e(exception);
            return "";
        }
        return result;
    }

    /**
     * No existence check is made here; a missing file fails inside parse, and that exception is
     * caught and turned into -1 like any other parse failure.
     */
    public static int getDeviceOpIntelXMLVersion(final File configurationFileOrDirectory) {
        if ( configurationFileOrDirectory == null || configurationFileOrDirectory.isDirectory() ) {
            return -1;
        }
        final int result;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final Document document = builder.parse(configurationFileOrDirectory);
            result = getDeviceOpIntelXMLVersion(document);
        } catch (IOException | ParserConfigurationException | SAXException e) {
            Timber.e(e);
            return -1;
        }
        return result;
    }

    /**
     * Same version lookup on XML held in memory; empty text gives -1 without parsing.
     */
    public static int getDeviceOpIntelXMLVersion(final String data) {
        if (TextUtils.isEmpty(data)) {
            return -1;
        }
        final StringReader stringReader = new StringReader(data);
        final InputSource inputSource = new InputSource(stringReader);
        final int result;
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            final Document document = documentBuilder.parse(inputSource);
            result = getDeviceOpIntelXMLVersion(document);
        } catch (IOException | ParserConfigurationException | SAXException e) {
            Timber.e(e);
            return -1;
        }
        return result;
    }

    /**
     * Takes the text of the Key named Version directly under ConfigDoc. Example: <Key
     * name="Version">5</Key> gives 5; an absent key gives "", which Integer.parseInt rejects, so
     * the result is -1, as it is for text with spaces such as " 5 ".
     */
    private static int getDeviceOpIntelXMLVersion(final Document document) {
        final int result;
        try {
            final XPathFactory pathFactory = XPathFactory.newInstance();
            final XPath path = pathFactory.newXPath();
            final String keyValue = (String) path.evaluate("/ConfigDoc/Key[@name=\"Version\"]", document, XPathConstants.STRING);
            result = Integer.parseInt(keyValue);
        } catch (NumberFormatException | XPathExpressionException exception) {
            Timber.e(exception);
            return -1;
        }
        return result;
    }

    /**
     * The result starts as Unknown so that a caught parse exception falls through and returns
     * Unknown.
     */
    public static OpIntelAppSettings.AgentConnectDirect configurationFileGetAgentConnectDirect(final File file) {
        if ( file == null || file.isDirectory() ) {
            return OpIntelAppSettings.AgentConnectDirect.Unknown;
        }
        OpIntelAppSettings.AgentConnectDirect result = OpIntelAppSettings.AgentConnectDirect.Unknown;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final Document document = builder.parse(file);
            result = configurationFileGetAgentConnectDirectInner(document);
        } catch (IOException | ParserConfigurationException | SAXException exception) {
            Timber.e(exception);
        }
        return result;
    }

    /**
     * String counterpart: empty data returns Unknown at once, and a parse failure leaves the
     * initial Unknown in place.
     */
    public static OpIntelAppSettings.AgentConnectDirect configurationFileGetAgentConnectDirect(final String data) {
        if (TextUtils.isEmpty(data)) {
            return OpIntelAppSettings.AgentConnectDirect.Unknown;
        }
        final StringReader stringReader = new StringReader(data);
        final InputSource inputSource = new InputSource(stringReader);
        OpIntelAppSettings.AgentConnectDirect result = OpIntelAppSettings.AgentConnectDirect.Unknown;
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            final Document document = documentBuilder.parse(inputSource);
            result = configurationFileGetAgentConnectDirectInner(document);
        } catch (IOException | ParserConfigurationException | SAXException exception) {
            Timber.e(exception);
        }
        return result;
    }

    /**
     * The version must be readable before the key is looked at, because it decides how the key's
     * number is read; -1 here means no usable version and gives Unknown.
     */
    private static OpIntelAppSettings.AgentConnectDirect configurationFileGetAgentConnectDirectInner(final Document document) {
        final int deviceOpIntelVersion = getDeviceOpIntelXMLVersion(document);
        if (deviceOpIntelVersion == -1) {
            return OpIntelAppSettings.AgentConnectDirect.Unknown;
        }
        OpIntelAppSettings.AgentConnectDirect result = OpIntelAppSettings.AgentConnectDirect.Unknown;
        try {
            final XPathFactory factory = XPathFactory.newInstance();
            final XPath path = factory.newXPath();
            final XPathExpression expr = path.compile("/ConfigDoc/Section[@name=\"AppSettings\"]/Key[@name=\"AgentConnectDirect\"]");
            // Evaluating as a NODE first tells an absent key apart from a present one; an absent
            // key, or one with empty text, leaves the result Unknown.
            final Node element = (Node) expr.evaluate(document, XPathConstants.NODE);
            if (element != null) {
                final String value = (String) path.evaluate("/ConfigDoc/Section[@name=\"AppSettings\"]/Key[@name=\"AgentConnectDirect\"]", document, XPathConstants.STRING);
                if (!TextUtils.isEmpty(value)) {
                    final int directConnectValue = Integer.parseInt(value);
                    // Below version 5 the setting is a plain flag: only 1 gives Enabled, and any
                    // other integer such as 0 or 2 gives Disabled.
                    if (deviceOpIntelVersion < 5) {
                        result = OpIntelAppSettings.AgentConnectDirect.Disabled;
                        if (directConnectValue == 1) {
                            result = OpIntelAppSettings.AgentConnectDirect.Enabled;
                        }
                    } else {
                        // values outside NotSet..Unknown map to Unknown
                        final int intValue = directConnectValue < OpIntelAppSettings.AgentConnectDirect.NotSet.getValue()
                                || directConnectValue > OpIntelAppSettings.AgentConnectDirect.Unknown.getValue()
                                ? OpIntelAppSettings.AgentConnectDirect.Unknown.getValue()
                                : directConnectValue;
                        // After the clamp above, valueOf only ever receives a number between
                        // NotSet's and Unknown's values inclusive.
                        result = OpIntelAppSettings.AgentConnectDirect.valueOf(intValue);
                    }
                }
            }
        } catch (NumberFormatException | XPathExpressionException exception) {
            // Non-integer key text, for example "yes", raises NumberFormatException and ends here
            // with Unknown, discarding any version-based result.
            Timber.e(exception);
            return OpIntelAppSettings.AgentConnectDirect.Unknown;
        }
        return result;
    }

    /**
     * Default is returned for null or directory input and, because result starts as Default, for a
     * file that fails to parse; True or False come only from a parsed document.
     */
    public static TriState hasCommand(final File file) {
        if ( file == null || file.isDirectory() ) {
            return TriState.Default;
        }
        TriState result = TriState.Default;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final Document document = builder.parse(file);
            result = hasCommandInner(document);
        } catch (IOException | ParserConfigurationException | SAXException exception) {
            Timber.e(exception);
        }
        return result;
    }

    /**
     * String counterpart: empty data gives Default without parsing, and parse failures leave
     * Default.
     */
    public static TriState hasCommand(final String data) {
        if (TextUtils.isEmpty(data)) {
            return TriState.Default;
        }
        final StringReader stringReader = new StringReader(data);
        final InputSource inputSource = new InputSource(stringReader);
        TriState result = TriState.Default;
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            final Document document = documentBuilder.parse(inputSource);
            result = hasCommandInner(document);
        } catch (IOException | ParserConfigurationException | SAXException exception) {
            Timber.e(exception);
        }
        return result;
    }

    /**
     * Starts at False and returns True at the first listed key whose text is the integer 1; keys
     * that are absent, empty or hold other integers are skipped. The list order matters: a
     * non-numeric value in an earlier key throws and yields Default even if a later key is 1, for
     * example ClearDatabase="abc" with ExportDatabase="1".
     */
    private static TriState hasCommandInner(final Document document) {
        TriState result = TriState.False;
        try {
            final String[] expressions = {
                "/ConfigDoc/Section[@name=\"Commands\"]/Key[@name=\"ClearDatabase\"]",
                "/ConfigDoc/Section[@name=\"Commands\"]/Key[@name=\"PlantDebugTree\"]",
                "/ConfigDoc/Section[@name=\"Commands\"]/Key[@name=\"ExportDatabase\"]",
                "/ConfigDoc/Section[@name=\"Commands\"]/Key[@name=\"TestConfigXML\"]",
            };
            // A new factory and XPath are created for each of the four expressions, and the key
            // text is evaluated a second time as a string once the node is known to exist.
            for (String expression : expressions) {
                final XPathFactory factory = XPathFactory.newInstance();
                final XPath path = factory.newXPath();
                final XPathExpression expr = path.compile(expression);
                final Node element = (Node) expr.evaluate(document, XPathConstants.NODE);
                if (element != null) {
                    final String value = (String) path.evaluate(expression, document, XPathConstants.STRING);
                    if (!TextUtils.isEmpty(value)) {
                        final int commandValue = Integer.parseInt(value);
                        if (commandValue == 1) {
                            return TriState.True;
                        }
                    }
                }
            }
        } catch (NumberFormatException | XPathExpressionException exception) {
            Timber.e(exception);
            return TriState.Default;
        }
        return result;
    }
}
