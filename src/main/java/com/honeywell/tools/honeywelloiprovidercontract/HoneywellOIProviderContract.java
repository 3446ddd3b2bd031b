package com.honeywell.tools.honeywelloiprovidercontract;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * The provider's authority and uris, the message codes of its service requests, and the listener
 * that a caller app gives each request.
 */
public final class HoneywellOIProviderContract {

    public static final String AUTHORITY = "com.honeywell.tools.ssclient.HoneywellOIProvider";

    private static final String PATH_DOCUMENT = "document";
    private static final String PATH_CHILDREN = "children";
    private static final String PATH_COMMAND = "command";
    private static final String PATH_EVENT = "event";
    private static final String PATH_GATEWAY_EVENT = "gw_event";
    private static final String PATH_TELEMETRY = "telemetry";
    private static final String PATH_GATEWAY_TELEMETRY = "gw_telemetry";

    // request sent through the provider's messenger, with the listener key in arg2
    public static final int CMD_SERVICE_REQUEST = 393217;

    // replies, each with the request's listener key in arg2
    public static final int SERVICE_REQUEST_QUEUED = 458753;
    public static final int SERVICE_REQUEST_STARTED = 458754;
    public static final int SERVICE_REQUEST_DOWNLOAD = 458755;
    public static final int SERVICE_REQUEST_NEXT = 458756;
    public static final int SERVICE_REQUEST_FAILED = 458757;
    public static final int SERVICE_REQUEST_SUCCESS = 458758;
    public static final int SERVICE_REQUEST_CHANNEL_DISCONNECTED = 458759;

    private HoneywellOIProviderContract() {
    }

    public static Uri getContentUri() {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).build();
    }

    /**
     * .../document/documentId
     */
    public static Uri buildDocumentUri(String documentId) {
        return getContentUri().buildUpon().appendPath(PATH_DOCUMENT).appendPath(documentId).build();
    }

    /**
     * The documentId of a .../document/documentId uri, or of one of its children or command uris.
     */
    public static String getDocumentId(Uri documentUri) {
        final List<String> paths = documentUri.getPathSegments();
        if (paths.size() >= 2 && PATH_DOCUMENT.equals(paths.get(0))) {
            return paths.get(1);
        }
        throw new IllegalArgumentException("Invalid URI: " + documentUri);
    }

    public static boolean isDocumentUri(Uri uri) {
        return isOurs(uri) && uri.getPathSegments().size() == 2
                && PATH_DOCUMENT.equals(uri.getPathSegments().get(0));
    }

    public static boolean isChildDocumentsUri(Uri uri) {
        return isDocumentUriWith(uri, PATH_CHILDREN);
    }

    public static boolean isCommandUri(Uri uri) {
        return isDocumentUriWith(uri, PATH_COMMAND);
    }

    public static boolean isEventUri(Uri uri) {
        return isCommandUriOf(uri, PATH_EVENT);
    }

    public static boolean isGatewayEventUri(Uri uri) {
        return isCommandUriOf(uri, PATH_GATEWAY_EVENT);
    }

    public static boolean isTelemetryUri(Uri uri) {
        return isCommandUriOf(uri, PATH_TELEMETRY);
    }

    public static boolean isGatewayTelemetryUri(Uri uri) {
        return isCommandUriOf(uri, PATH_GATEWAY_TELEMETRY);
    }

    private static boolean isOurs(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && AUTHORITY.equals(uri.getAuthority());
    }

    // .../document/documentId/last
    private static boolean isDocumentUriWith(Uri uri, String last) {
        if (!isOurs(uri)) {
            return false;
        }
        final List<String> paths = uri.getPathSegments();
        return paths.size() == 3 && PATH_DOCUMENT.equals(paths.get(0)) && last.equals(paths.get(2));
    }

    // .../first/command
    private static boolean isCommandUriOf(Uri uri, String first) {
        if (!isOurs(uri)) {
            return false;
        }
        final List<String> paths = uri.getPathSegments();
        return paths.size() == 2 && first.equals(paths.get(0)) && PATH_COMMAND.equals(paths.get(1));
    }

    /**
     * Told of each step of one service request. The request ends with one of the success
     * callbacks or with onStopServiceRequestFailed.
     */
    public interface ServiceRequestListener {
        void onServiceRequestQueued(String requestId);

        void onServiceRequestStarted(String requestId);

        void onServiceRequestDownload(String requestId, int progress);

        void onServiceRequestSuccess(String requestId, String result);

        void onServiceRequestSuccess(String requestId, int result);

        void onServiceRequestSuccess(String requestId, boolean result);

        void onServiceRequestSuccess(String requestId, Bundle result);

        void onServiceRequestSuccessNoResult(String requestId);

        void onStopServiceRequestFailed(String requestId, int errorCode);
    }
}
