/*
 * Checks a TLS session's certificate against a fixed expected host and ignores the host name
 * handed in by the TLS layer. The expected host is the one given to the constructor, or, when that
 * is null or empty, a remote-viewer string resource chosen from the instance returned by
 * SinapsInstanceSelector. The comparison itself is left to the platform default verifier.
 */
package com.honeywell.tools.ssclient.remoteControl;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.opintel.helpers.SinapsInstanceSelector;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class RVHostNameVerifier implements HostnameVerifier,IConstants {

    private final Context mContext;
    private final String  mHostnameToVerify;

    RVHostNameVerifier(Context context,String hostnameToVerify) {
        mContext = context;
        mHostnameToVerify = hostnameToVerify;
    }

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {

        HostnameVerifier defaultHV = HttpsURLConnection.getDefaultHostnameVerifier();

        String hostnameToVerify = mHostnameToVerify;
        // The fallback host is looked up again on every verify call and is never cached in a
        // field.
        if (TextUtils.isEmpty(hostnameToVerify)) {
            SinapsInstanceSelector.SinapsInstance si = SinapsInstanceSelector.selectInstance();
            Resources resources = mContext.getResources();
            int id;
            switch ( si ) {
                case PILOT:
                    id = R.string.sinaps_pilot_remoteviewer_url;
                    break;
                case EVT:
                    id = R.string.sinaps_evt_remoteviewer_url;
                    break;
                case QA:
                    id = R.string.sinaps_qa_remoteviewer_url;
                    break;
                case DEV:
                    id = R.string.sinaps_dev_remoteviewer_url;
                    break;
                // Any instance not named above, PROD included, uses the prod resource.
                default:
                    id = R.string.sinaps_prod_remoteviewer_url;
                    break;
            }
            // The resource text is used unchanged as the name the certificate must match.
            hostnameToVerify = resources.getString(id);
        }
        // The platform default verifier checks the session's certificate against the expected
        // host, not the requested one.
        return defaultHV.verify(hostnameToVerify, sslSession);
    }
}
