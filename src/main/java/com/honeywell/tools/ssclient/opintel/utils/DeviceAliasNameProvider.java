package com.honeywell.tools.ssclient.opintel.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

/**
 * Reads the alias sync flag and alias path once, at construction, so later changes to those
 * settings are not seen by an existing instance.
 */
public class DeviceAliasNameProvider implements IConstants {
    private final boolean mAliasSync;
    private final String mAliasPath;
    private final Context mContext;

    public DeviceAliasNameProvider(Context context) {
        mContext = context;
        // The application context must be an SSClientApp, or this cast throws ClassCastException.
        OpIntelAppSettings opIntelAppSettings
                = ((SSClientApp)context.getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();

        mAliasSync = opIntelAppSettings.getAliasSync();
        mAliasPath = opIntelAppSettings.getAliasPath();

        Timber.d("mAliasSync %s and mAliasPath %s",mAliasSync,mAliasPath);
    }

    /**
     * if Alias sync is true, read device name from given path or read from settings.
     * if Alias sync is false, set empty string for display purpose.
     * @return Alias Name
     */
    public String getAliasNameForNewConnection(){

        String aliasName="";
        if(mAliasSync){
            Timber.d("Alias name AliasSynced: %s",mAliasSync);
            // AliasSync true: read name from settings if no path is set, otherwise from the xml file
            if(TextUtils.isEmpty(mAliasPath)){
                aliasName=getDeviceNameFromSettings(mContext);
            }else{
                // Unlike getAliasNameForStatusFragment, this does not fall back to settings. A
                // missing, empty or unreadable xml file yields an empty name.
                aliasName=getAliasNameFromXml(mAliasPath);
            }
        }else{
            aliasName="";
            Timber.d("Alias name set as default-EMPTY_STRING");
        }

        return aliasName;
    }

    /**
     * If Alias sync is true, read device name from the xml file at the given path,
     * falling back to settings when no path is set or the xml yields no name.
     * If Alias sync is false, read device name from settings.
     * @return Alias Name
     */

    public String getAliasNameForStatusFragment(){
        String aliasName=null;
        if(mAliasSync){
            Timber.d("Alias name AliasSynced: %s",mAliasSync);
            // AliasSync true: read name from settings if no path is set, otherwise from the xml file
            if(TextUtils.isEmpty(mAliasPath)){
                aliasName=getDeviceNameFromSettings(mContext);
            }else{
                aliasName =getAliasNameFromXml(mAliasPath);

                // The xml gave no name because the file is missing or empty, a parse error
                // occurred, or the first attribute element had no value. In that case the device
                // name from settings is used.
                if(TextUtils.isEmpty(aliasName)){
                    aliasName=getDeviceNameFromSettings(mContext);
                }
            }
        }else{
            // With sync off, the status screen still shows the settings name, whereas a new
            // connection gets an empty string.
            aliasName=getDeviceNameFromSettings(mContext);
            Timber.d("Alias name set as default for StatusFragment -EMPTY_STRING");
        }
        return aliasName;
    }

    /**
     * Reads Device name from settings
     *
     * @return DeviceName
     */
    public String getDeviceNameFromSettings(Context context){
        // Never returns null. The result is empty when the global "device_name" setting is absent
        // or the lookup throws.
        String deviceNameFromSettings="";
        try {
            String deviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
            if(!TextUtils.isEmpty(deviceName)) {
                deviceNameFromSettings = deviceName;
            }
            Timber.d("Alias name-> from setting : %s", deviceNameFromSettings);
        }catch (Exception ex){
            Timber.e(ex, "Alias name-> from setting unexpected exception");
        }
        return deviceNameFromSettings;
    }

    /**
     * Reads Alias name from xml
     *
     * @param path xml file path
     * @return DeviceName
     */
    private String getAliasNameFromXml(String path) {

        File file = getFile(path);
        String deviceNameXml = "";
        // A zero-length file is treated like a missing one, so the parser is never run on empty
        // input.
        if (file != null && file.exists() && file.length() > 0) {
            Timber.d("Alias name xml-> from xml path : %s",path);
            deviceNameXml = readXMLFromFile(file);
        } else {
            Timber.d("Alias name xml-> file not found path : %s",path);
        }
        return deviceNameXml;
    }

    /**
     * Resolves the given path against external storage
     *
     * @param path xml file path
     * @return File
     */
    protected File getFile(String path) {
        File sdcardFile=null;
        try {
            // The path is resolved under the external storage root.
            sdcardFile = new File(Environment.getExternalStorageDirectory(), path);
        } catch (Exception e) {
            // Returning null is covered by the null check in getAliasNameFromXml.
            sdcardFile = null;
            Timber.e(e,  "Alias path-> exception : %s",path);
        }
        return sdcardFile;
    }

    /**
     * Reading xml and get Alias value and return value
     *
     * @param file path
     * @return name
     */

    private String readXMLFromFile(File file) {
        String val = "";
        try (InputStream fi = Files.newInputStream(file.toPath())) {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            xmlFactoryObject.setNamespaceAware(true);
            XmlPullParser myParser;
            myParser = xmlFactoryObject.newPullParser();
            myParser.setInput(fi, "UTF-8");
            int eventType = myParser.getEventType();
            // Only the first element named "attribute" counts. The loop stops there even if its
            // value is empty, so later attribute elements are never read, and its "name" attribute
            // is only logged.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                if (eventType == XmlPullParser.START_TAG) {
                    name = myParser.getName();
                    if ("attribute".equals(name)) {
                        String attributeName = myParser.getAttributeValue(null, "name");
                        String deviceName =myParser.getAttributeValue(null, "value");
                        Timber.d("Alias xml-> name: %s value: %s",attributeName,deviceName);
                        if(!TextUtils.isEmpty(deviceName)){
                            val=deviceName;
                        }
                        break;
                    }
                }
                eventType = myParser.next();
            }
        } catch (XmlPullParserException | IOException | NullPointerException e) {
            Timber.e(e, "Alias xml-> read exception");
        } catch (Exception e) {
            Timber.e(e, "Alias xml-> unexpected exception");
        }
        return val;
    }

    /**
     * Alias name Validation
     *
     * @param aliasName
     * @return true or false
     */
    public boolean validateDeviceAliaName(String aliasName) {
        // Accepts 1 to 30 characters drawn from ASCII letters, digits, '#', '-' and '_'. For
        // example, "Dock-01" passes, while "Dock 01" fails on the space. A null argument throws
        // NullPointerException.
        return aliasName.matches("^[a-zA-Z0-9#\\-_]{1,30}$");
    }
}
