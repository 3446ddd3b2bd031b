package com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.base.ConfigParserBase;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base parser class for any onboard xml version
 *
 * @see #mOnboardConfigData
 */
public abstract class OnboardConfigParserBase extends ConfigParserBase {
    protected static final boolean DBG = false;
    protected static final boolean DBG_DETAIL = false;
    protected Context mContext;
    protected OnboardConfigDataBase mOnboardConfigData;

    OnboardConfigParserBase(final Context aContext) {
        mContext = aContext;
    }

    OnboardConfigDataBase getOnboardConfigData() {
        return mOnboardConfigData;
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
    public abstract boolean readConfigDoc(final XmlPullParser parser) throws IOException, XmlPullParserException;

    /**
     * parse file and adjust it for comparison with signature
     *
     * @param aDataStr
     * @return
     */
    String getActualXMLDataToCompare(String aDataStr) {
        String tmpValue = aDataStr;

        Pattern pattern = Pattern.compile("<Key name=\"TokenHash\">.+?</Key>");
        Matcher matcher = pattern.matcher(tmpValue);

        // Remove the TokenHash Value
        tmpValue = matcher.replaceAll("<Key name=\"TokenHash\"></Key>");

        // change " to '
        tmpValue = tmpValue.replaceAll("\"", "'");

        // delete all \r\n
        tmpValue = tmpValue.replaceAll("\r\n", "");

        // remove blanks
        tmpValue = tmpValue.replaceAll(" ", "");

        return tmpValue;
    }
}
