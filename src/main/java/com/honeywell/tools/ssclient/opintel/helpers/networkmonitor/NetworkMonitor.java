package com.honeywell.tools.ssclient.opintel.helpers.networkmonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.helpers.SSLSocketFactoryForFTA;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Probes whether a server can be reached: an HTTPS probe (trusting only the given public key when
 * one is given, and not following redirects, so a portal shows as a redirect) and a DNS probe.
 * isCaptivePortal returns one result for each probe that was set.
 */
public final class NetworkMonitor {

    private final Context mContext;
    private final String mDnsUrl;
    private final String mHttpsUrl;
    private final String mPublicKey;

    private NetworkMonitor(final Builder builder) {
        mContext = builder.mContext;
        mDnsUrl = builder.mDnsUrl;
        mHttpsUrl = builder.mHttpsUrl;
        mPublicKey = builder.mPublicKey;
    }

    public CaptivePortalProbeResult[] isCaptivePortal() {
        final List<CaptivePortalProbeResult> results = new ArrayList<>();
        final boolean connected = isNetworkConnected();
        if (mHttpsUrl != null) {
            results.add(connected ? httpsProbe() : new CaptivePortalProbeResult(CaptivePortalProbeResult.NETWORK_LOST));
        }
        if (mDnsUrl != null) {
            results.add(connected ? dnsProbe() : new CaptivePortalProbeResult(CaptivePortalProbeResult.NETWORK_LOST));
        }
        return results.toArray(new CaptivePortalProbeResult[0]);
    }

    private boolean isNetworkConnected() {
        final ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private CaptivePortalProbeResult httpsProbe() {
        if (TextUtils.isEmpty(mHttpsUrl)) {
            return CaptivePortalProbeResult.FAILED_INVALID_URL;
        }
        final OkHttpClient client = SSLSocketFactoryForFTA.getOkHttpClient(mPublicKey, null);
        if (client == null) {
            return new CaptivePortalProbeResult(CaptivePortalProbeResult.INVALID_PUBLIC_KEY);
        }
        final Request request;
        try {
            request = new Request.Builder().url(mHttpsUrl).build();
        } catch (IllegalArgumentException e) {
            return CaptivePortalProbeResult.FAILED_INVALID_URL;
        }
        try (Response response = client.newBuilder().followRedirects(false).followSslRedirects(false)
                .build().newCall(request).execute()) {
            Timber.d("https probe %s: %d", mHttpsUrl, response.code());
            return new CaptivePortalProbeResult(response.code(), response.header("Location"), mHttpsUrl);
        } catch (IOException e) {
            Timber.e(e, "https probe failed");
            return CaptivePortalProbeResult.FAILED;
        }
    }

    private CaptivePortalProbeResult dnsProbe() {
        if (TextUtils.isEmpty(mDnsUrl)) {
            return CaptivePortalProbeResult.FAILED_INVALID_URL;
        }
        try {
            InetAddress.getAllByName(mDnsUrl);
            return CaptivePortalProbeResult.DIG_SUCCESS;
        } catch (IOException | SecurityException e) {
            Timber.e(e, "dns probe failed");
            return CaptivePortalProbeResult.FAILED;
        }
    }

    public static final class Builder {
        private final Context mContext;
        private String mDnsUrl;
        private String mHttpsUrl;
        private String mPublicKey;

        public Builder(final Context context) {
            mContext = context;
        }

        public Builder setDNSUrl(final String dnsUrl) {
            mDnsUrl = dnsUrl;
            return this;
        }

        /**
         * An empty publicKey uses the system's trusted certificates.
         */
        public Builder setHttpsUrl(final String httpsUrl, final String publicKey) {
            mHttpsUrl = httpsUrl;
            mPublicKey = publicKey;
            return this;
        }

        public NetworkMonitor build() {
            return new NetworkMonitor(this);
        }
    }
}
