/*
 * Bridges the EZConfig import and export intents to SSClient's Config. Export serializes the
 * current Agent settings to XML, either into a file under a supplied path or as a string broadcast
 * back to the provider package together with the caller's cookie. Import reads XML from a file
 * path, an inline string or an app asset, and walks it with a pull parser, storing each Key's name
 * and text through Config.setConfigValue. An imported "Enable" value of "1" also starts
 * SSClientService. The adapter's name must match the root ConfigDoc's name attribute, or nothing
 * is imported.
 */
package com.honeywell.tools.ssclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class EZConfigAdapter {
    private final static String TAG = "EZConfigAdapter";
    private String mName = "";
    private Context mCtx = null;

    public EZConfigAdapter(Context ctx, String sName){
        mName = sName;
        mCtx = ctx;
    }

    /**
     * Reads the plugin name from the receiver component's manifest meta-data and returns early if
     * it is absent or cannot be read. Export actions are handled first and import actions second;
     * any other action is ignored.
     */
    public void handleOnReceive(Intent intent, ComponentName compName)
    {
        Logger.init();
        Logger.i(TAG, "EZConfigReceiver - intent = " + intent.toString());
        String asset = null;
        String pluginName;
        try {
            android.content.pm.PackageManager packageManager = mCtx.getPackageManager();
            Bundle meta = packageManager.getReceiverInfo(compName,
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            pluginName = meta.getString("com.honeywell.ezconfig.PLUGIN_NAME");
            asset = meta.getString("com.honeywell.ezconfig.DEFAULTS_XML");
            Logger.i(TAG, "EZConfigReceiver - name = " + pluginName);
            Logger.i(TAG, "EZConfigReceiver - asset = " + asset);
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
            return;
        }
        if (pluginName == null)
            return;
        if ("com.honeywell.ezconfig.intent.action.EXPORT_XML".equals(intent.getAction()) ||
                "com.honeywell.ezconfig.intent.action.EXPORT_INT_XML".equals(intent.getAction())) {
            // A "Cookie" extra selects the in-memory export: saveToFile(null) returns the XML
            // string, which is sent to the provider with the cookie echoed back so the caller can
            // match the reply.
            if (intent.hasExtra("Cookie")) {
                Intent sendIntent = new Intent("com.honeywell.ezconfig.intent.action.EXPORT_APP_CONFIG");
                sendIntent.putExtra("Packagename", "com.honeywell.tools.ssclient");
                sendIntent.putExtra("EXM", saveToFile(null));
                sendIntent.putExtra("Cookie", intent.getStringExtra("Cookie"));
                sendIntent.putExtra("File", "SSClient");
                sendIntent.setPackage("com.honeywell.tools.ezprovider");
                mCtx.sendBroadcast(sendIntent);
            } else {
                String sPath = intent.getStringExtra("path");
                // Without a cookie the XML is written to "<path>/<pluginName>.xml"; the result
                // string is then empty and is not used.
                File cfg = new File(sPath, pluginName+".xml");
                saveToFile(cfg);
            }
        } else if ("com.honeywell.ezconfig.intent.action.IMPORT_XML".equals(intent.getAction()) ||
                "com.honeywell.ezconfig.intent.action.IMPORT_INT_XML".equals(intent.getAction())) {
            try {
                String sData = intent.getStringExtra("data");
                String sPath = intent.getStringExtra("path");
                Logger.i(TAG, "EZConfigReceiver - IMPORT_XML intent - path = " + sPath);
                // A file path takes precedence over inline data; with neither extra, nothing is
                // parsed, but first boot is still cleared.
                if (sPath != null) {
                    File cfg = new File(sPath);
                    loadFromFile(cfg);
                } else if (sData != null) {
                    loadFromXmlData(sData);
                }
                Config cfg = new Config(mCtx, null);
                // Runs only if parsing did not throw, so a failed import leaves the first-boot
                // flag unchanged.
                cfg.setFirstBoot(false);
            } catch (XmlPullParserException e) {
                Logger.e(TAG, "SSClient Exception" + e.toString());
            } catch (IOException e) {
                Logger.e(TAG, "SSClient Exception" + e.toString());
            }
        }
    }

    /**
     * Emits a single Agent section of five Key elements, with booleans written as "1" or "0".
     * These key names are the ones loadFromXml later passes to Config.setConfigValue on import.
     */
    private void writeSSClientDataToXml(XmlSerializer serializer)
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        Config cfg = new Config(mCtx.getApplicationContext());
        //Agent section
        serializer.startTag(null, "Section");
        serializer.attribute(null, "name", "Agent");
        {
            serializer.startTag(null, "Key");
            serializer.attribute(null, "name", "Enable");
            serializer.text(cfg.getEnableAgent() ? "1" : "0");
            serializer.endTag(null, "Key");

            serializer.startTag(null, "Key");
            serializer.attribute(null, "name", "EnableReceiveBroadcast");
            serializer.text(cfg.getEnableReceiveBroadCast() ? "1" : "0");
            serializer.endTag(null, "Key");

            serializer.startTag(null, "Key");
            serializer.attribute(null, "name", "ServerIP");
            serializer.text(cfg.getServerIp());
            serializer.endTag(null, "Key");

            serializer.startTag(null, "Key");
            serializer.attribute(null, "name", "BroadcastName");
            serializer.text(cfg.getBroadcastName());
            serializer.endTag(null, "Key");

            serializer.startTag(null, "Key");
            serializer.attribute(null, "name", "AssetMsgSendInterval");
            serializer.text(String.valueOf(cfg.getAssMsgSendInterval()));
            serializer.endTag(null, "Key");
        }
        serializer.endTag(null, "Section");

    }


    /**
     * With a file, writes UTF-8 XML to it and returns an empty string; with null, serializes into
     * a StringWriter and returns its text. On a serializer or IO error the error is logged and the
     * string built so far, normally "", is returned. The output is a ConfigDoc named "SSClient"
     * holding a reserved tool-version block and then the Agent section.
     */
    private String saveToFile(File cfg)
    {
        XmlSerializer serializer = Xml.newSerializer();
        FileOutputStream fos = null;
        StringWriter writer = null;
        String sXML = "";
        String appVersion = "1.0.1";
        try
        {
            if (cfg != null)
            {
                fos = new FileOutputStream(cfg);
                serializer.setOutput(fos,"UTF-8");
            }
            else
            {
                writer = new StringWriter();
                serializer.setOutput(writer);
            }
            serializer.startDocument("UTF-8",true);

            serializer.startTag("", "ConfigDoc");
                serializer.attribute("","name", "SSClient");


                serializer.startTag("", "HHPReserved");
                serializer.attribute("", "name", "Tool Version");
                {
                    serializer.startTag("", "Key");
                    serializer.attribute("", "name", "EXMVersion");
                    serializer.text(appVersion);
                    serializer.endTag("", "Key");
                }
                serializer.endTag("", "HHPReserved");

                writeSSClientDataToXml(serializer);
            serializer.endTag("", "ConfigDoc");
            serializer.endDocument();
            if (cfg == null)
                sXML = writer.toString();
        }
        catch(IOException | IllegalArgumentException | IllegalStateException e)
        {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }
        finally
        {
            try
            {
                // Only the file stream needs closing; the StringWriter holds no OS resource.
                if (null != fos)
                    fos.close();
            }
            catch(IOException e)
            {
                Logger.d(TAG,"IOException");
                Logger.e(TAG, "SSClient Exception" + e.toString());
            }
        }
        return sXML;
    }

    /**
     * The stream is closed in finally, so it is released even when parsing throws.
     */
    private void loadFromFile(File cfg) throws XmlPullParserException, IOException
    {
        Logger.i(TAG, "loadFromFile - " + cfg.toString());
        XmlPullParser parser = Xml.newPullParser();
        FileInputStream fis = new FileInputStream(cfg);
        try {
            parser.setInput(fis,"UTF-8");
            loadFromXml(parser);
        } finally {
            fis.close();
        }
    }

    private void loadFromXmlData(String sXmlData) throws XmlPullParserException, IOException
    {
        XmlPullParser parser = Xml.newPullParser();
        InputStream is = new ByteArrayInputStream(sXmlData.getBytes(StandardCharsets.UTF_8.name()));
        parser.setInput(is,"UTF-8");
        loadFromXml(parser);
        is.close();
    }

    public void loadFromAsset(Context ctx, String assetFileName) throws XmlPullParserException, IOException
    {
        XmlPullParser parser = Xml.newPullParser();
        InputStream is = ctx.getAssets().open(assetFileName);
        parser.setInput(is,"UTF-8");
        loadFromXml(parser);
        is.close();
    }

    /**
     * Advances to the root element and requires it to be ConfigDoc with a name attribute equal to
     * mName; otherwise it returns without changing anything. It then scans every event: a start
     * tag appends its name attribute to the key buffer and clears the text buffer, TEXT events
     * accumulate into the text buffer, and each closing Key commits the key and value and resets
     * the key buffer.
     */
    private void loadFromXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        parser.nextTag();
        Logger.i(TAG, "loadFromXml");

        Config cfg = new Config(mCtx, null);
        String sTagName = parser.getName();
        if (!"ConfigDoc".equals(sTagName))
        {
            Logger.e(TAG, "no ConfigDoc");
            return;
        }
        if (!mName.equals(parser.getAttributeValue("", "name"))) {
            Logger.i(TAG, "no name, ill formatted file");
            return;
        }
        int currDepth = 0;
        while(parser.next()!= XmlPullParser.END_DOCUMENT) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String attributeValue = parser.getAttributeValue(null, "name");
                    if ((currDepth > 0) || (attributeValue == null) || ("HHPReserved".equals(parser.getName()))) {
                        currDepth++;
                    }
                    // Section elements are skipped before their name is appended, so section names
                    // never become part of a key.
                    if ("Section".equals(parser.getName())) {
                        if ("Agent".equals(attributeValue)) {
                        }
                        continue;
                    }
                    if (attributeValue != null) {
                        sb.append(attributeValue);
                    } else {
                        sb.append("null");
                    }
                    // Resetting the text at each start tag discards the whitespace between
                    // elements, leaving only the text inside the current Key.
                    sb2.setLength(0);
                    break;

                case XmlPullParser.END_TAG:
                    if ("Key".equals(parser.getName())) {
                        String sKey = sb.toString();
                        String sVal = sb2.toString();
                        // The key buffer is reset only when a Key closes, so a named non-Key
                        // element opened before it would be prefixed to that key's name.
                        sb = new StringBuilder("");
                        Logger.i(TAG, "key,value - " + sKey + ", " + sVal);
                        cfg.setConfigValue(sKey, sVal);

                        // The value is stored first, then an enabled agent also starts the service
                        // if it is not already running.
                        if (sKey.equals("Enable") && sVal.equals("1")) {
                            // Start Server if not running
                            if (!SSClientService.isRunning())
                                Utils.StartService(mCtx, "SSClientService", "");
                        }

                    }
                    break;
                case XmlPullParser.TEXT:
                    sb2.append(parser.getText());
                    break;
            }
        }
        Logger.i(TAG, "loadFromXml returning");
    }
}
