/*
 * Reads an onboarding XML document with a pull parser and fills an OnboardConfigDataV2 object with
 * token, tenant, API and hash settings. readConfigDoc walks the events and hands each Section
 * named HashDetails or TokenDetails to handleAppSettings, which reads that section's Key children.
 * Any other named Section, or an unknown key, stops the walk and marks the data invalid.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.common.base.Enums;
import com.honeywell.tools.ssclient.opintel.helpers.GZipHelpers;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

public class OnboardConfigParserV2 extends OnboardConfigParserBase {

    /**
     * Installs a V2 data object in the inherited field, so every setter called while parsing fills
     * that object.
     */
    OnboardConfigParserV2(final Context context) {
        super(context);
        mOnboardConfigData = new OnboardConfigDataV2();
    }

    @Override
    public boolean readConfigDoc(final XmlPullParser configXML) throws IOException, XmlPullParserException {
        Timber.d("start");
        int iEventType = configXML.getEventType();
        boolean bContinue = true;

        while (iEventType != XmlPullParser.END_DOCUMENT) {

            if(iEventType == XmlPullParser.START_TAG) {
                // Only start tags with a non-empty name attribute are examined; other elements are
                // passed over by next().
                String sSectionName = getAttributeValue(configXML, "name");
                if (!TextUtils.isEmpty(sSectionName)) {
                    switch(configXML.getName()) {
                        case "Section":
                            // Both section names share one handler, so a key from either list is
                            // accepted in either section.
                            switch (sSectionName) {
                                case "HashDetails":
                                case "TokenDetails":
                                    bContinue = handleAppSettings(configXML);
                                    break;
                                default:
                                    Timber.d("default");
                                    bContinue = false;
                                    skip(configXML);
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // On failure the data is flagged invalid and the loop stops, so the method returns
            // false.
            if (!bContinue) {
                mOnboardConfigData.setXMLValid(false);
                break;
            }
            iEventType = configXML.next();
        }

       return bContinue;
    }

    /**
     * The parser must be on a Section start tag, and require throws otherwise. The loop ends at
     * the first END_TAG that next() reports, so readKey or skip must consume each child through
     * its own end tag.
     */
    private boolean handleAppSettings(final XmlPullParser configXML) throws IOException, XmlPullParserException {

        configXML.require(XmlPullParser.START_TAG, null, "Section");

        String[] sSection;
        boolean bContinue = true;

        while (bContinue && (configXML.next() != XmlPullParser.END_TAG)) {
            if (configXML.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (configXML.getName().equals("Key"))  {

                sSection = readKey(configXML);
                // readKey gives the key name in slot 0 and the value in slot 1. getIfPresent
                // returns null instead of throwing when the name matches no constant, e.g.
                // "TokenID".
                final OnboardSettingKeys key = Enums.getIfPresent(OnboardSettingKeys.class, sSection[0]).orNull();

                // an unknown key ends the section as invalid
                if (key == null) {
                    // Moves forward to the Section end tag so the closing require finds it. If the
                    // document ends first, that require throws.
                    while (configXML.getEventType() != XmlPullParser.END_DOCUMENT
                            && !(configXML.getEventType() == XmlPullParser.END_TAG
                                 && "Section".equals(configXML.getName()))) {
                        configXML.next();
                    }
                    bContinue = false;
                    continue;
                }

                switch(key)
                {
                    case TokenId:
                        mOnboardConfigData.setTokenId(sSection[1]);
                        break;
                    case UserJWTToken:
                        mOnboardConfigData.setUserJWTToken(sSection[1]);
                        break;
                    case TenantId:
                        mOnboardConfigData.setTenantId(sSection[1]);
                        break;
                    case APIBaseURL:
                        mOnboardConfigData.setTenantUrl(sSection[1]);
                        break;
                    case APICAPublicKey:
                        // The value is Base64 text of gzip data, which is decoded, inflated and
                        // stored as a UTF-8 string.
                        String sResult = GZipHelpers.gunzipToUTF8String(Base64.decode(sSection[1], Base64.DEFAULT));
                        mOnboardConfigData.setTenantPublicKey(sResult);
                        break;
                    case APIGatewayKey:
                        mOnboardConfigData.setApiKey(sSection[1]);
                        break;
                    case TokenHash:
                        mOnboardConfigData.setTokenHash(sSection[1]);
                        break;
                    default:
                        break;
                }
            }
            else
            {
                skip(configXML);
            }
        }
        configXML.require(XmlPullParser.END_TAG, null, "Section");

        return bContinue;
    }
}
