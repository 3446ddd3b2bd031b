/*
 * Parses a version 1 onboarding document into the OnboardConfigDataV1 created by the constructor.
 * readConfigDoc walks events from the parser's current position and hands each accepted Section to
 * handleAppSettings. handleAppSettings copies known Key values into the data object. Parsing stops
 * at the first failure.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Enums;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * This is the parser for xml onboard version 1
 */
public class OnboardConfigParserV1 extends OnboardConfigParserBase {
    OnboardConfigParserV1(final Context aContext) {
        super(aContext);
        mOnboardConfigData = new OnboardConfigDataV1();
    }

    /**
     * read the whole XML document and check the tags
     * Paires should be
     * <Section name="HashDetails">
     * <Key name="TokenHash">...</Key>
     * </>
     * and
     * <Section name="TokenDetails">
     * <Key name="UserJWTToken">bbb</Key>
     * <Key name="TokenId">ccc</Key>
     * </>
     *
     * @param parser
     * @return xml validation status
     */
    @Override
    public boolean readConfigDoc(final XmlPullParser parser) throws IOException, XmlPullParserException {
        Timber.d("start");

        // A true result only means the structure parsed; empty required values are caught later by
        // the data's checkFields.
        boolean readOK = true;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // Start tags without a name attribute are passed over, as are named tags other
                    // than Section, such as a Version key met at this level.
                    String strSec = getAttributeValue(parser, "name"); //$NON-NLS-1$

                    if (TextUtils.isEmpty(strSec)) {
                        break;
                    }

                    switch (parser.getName()) {
                        case "Section":
                            switch (strSec) {
                                // The three accepted names are handled alike; the section name
                                // does not limit which keys may appear inside.
                                case "HashDetails":
                                case "TokenDetails":
                                case "SSClientSettings":
                                    readOK = handleAppSettings(parser);
                                    break;
                                // Any other named section is skipped and fails the whole document.
                                default:
                                    Timber.d("default");
                                    skip(parser);
                                    readOK = false;
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    break;

                default:
                    break;
            }

            // A failure marks the data invalid and leaves the loop at once, so later sections are
            // not read.
            if (!readOK) {
                mOnboardConfigData.setXMLValid(false);
                break;
            }
            eventType = parser.next();
        }

        return readOK;
    }

    /**
     * Handling of the SSClient app settings
     *
     * @param parser
     * @return success or error
     * @throws IOException
     * @throws XmlPullParserException
     */
    private boolean handleAppSettings(final XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean readOK = true;

        parser.require(XmlPullParser.START_TAG, null, "Section");
        // Walks the Section's children until an end tag; non-start events are passed over and
        // non-Key children are skipped.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (!parser.getName().equals("Key")) {
                skip(parser);
                continue;
            }

            // Index 0 of the result is used as the key name and index 1 as its value.
            String[] stringValues = readKey(parser);
            String keyName = stringValues[0];

            // The name must match an OnboardSettingKeys constant exactly, as in TokenId. An
            // unknown name returns false at once, before the closing require.
            final OnboardSettingKeys firstEnumKey = Enums.getIfPresent(OnboardSettingKeys.class, keyName).orNull(); //$NON-NLS-1$
            if (firstEnumKey == null) {
                readOK = false;
                return readOK;
            }

            // Other known constants are accepted but ignored; a repeated key overwrites the
            // earlier value.
            switch (firstEnumKey) {
                case UserJWTToken:
                    mOnboardConfigData.setUserJWTToken(stringValues[1]);
                    break;
                case TokenHash:
                    mOnboardConfigData.setTokenHash(stringValues[1]);
                    break;
                case TokenId:
                    mOnboardConfigData.setTokenId(stringValues[1]);
                    break;
                default:
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Section");
        return readOK;
    }
}
