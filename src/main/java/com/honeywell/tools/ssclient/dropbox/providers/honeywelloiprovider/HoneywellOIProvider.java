package com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.webkit.MimeTypeMap;

import com.google.common.util.concurrent.RateLimiter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.honeywell.tools.honeywelloiprovidercommon.constants.ICommandNames;
import com.honeywell.tools.honeywelloiprovidercommon.constants.ISinapsEventNames;
import com.honeywell.tools.honeywelloiprovidercontract.HoneywellOIProviderContract;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.helpers.ClassHelpers;
import com.honeywell.tools.ssclient.dropbox.helpers.IsPackageSigned;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.honeywell.tools.ssclient.dropbox.helpers.VettedApps;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceExtendedEvent;
import com.honeywell.tools.ssclient.dropbox.modules.assetsync.AssetSync;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.domain.InsertDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.PruneDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.UpdateDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.interfaces.ITelemetryNames;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;

import dagger.android.DaggerContentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * this provider allows selected apps to read/write files in HoneywellOI files directory
 */
public class HoneywellOIProvider extends DaggerContentProvider
        implements IConstants, ITelemetryNames {

    private static final String TAG = "HoneywellOIProvider";
    private static final boolean DBG = false;
    private static final boolean DBG_DETAIL = false;
    private static final boolean DBG_OBFUSCATION = false;

    /**
     * Failures caught in call() are logged through this logger at WARNING level before being
     * rethrown as IllegalStateException.
     */
    private static final Logger logger = Logger.getLogger("SecurityException");

    /**
     * Authority from the manifest, stored by attachInfo; validateIncomingUri_2 rejects every uri
     * whose authority differs, and rejects all uris while this is still null.
     */
    private String mAuthority;
    /**
     * Created in onCreate and shared with setOpenForBusiness and call(); it supplies the messenger
     * and phone-home values handed to callers and receives the open or closed state.
     */
    private OIProviderStateMachine mOIProviderStateMachine;

    // rate limiting
    private final RateLimiter mCallMethodRateLimiter = RateLimiter.create(2.0);
    /**
     * Each limiter hands out two permits per second; acquire() blocks the binder thread until a
     * permit is free, so a burst of calls is slowed down rather than refused. query() and call()
     * draw from separate limiters, so heavy use of one does not delay the other.
     */
    private final RateLimiter mQueryMethodRateLimiter = RateLimiter.create(2.0);

    /**
     * Maps paths under the fixed authority to the CODE_ values that query() switches on; a '*'
     * matches exactly one path segment, so document/<id>/command matches but document/a/b/command
     * does not.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The codes only need to differ from each other and from NO_MATCH (-1); their numeric order
     * carries no meaning.
     */
    private static final int CODE_ROOT = 3;
    private static final int CODE_SINGLE = 2;
    private static final int CODE_CHILDREN = 5;
    private static final int CODE_COMMAND = 4;
    private static final int CODE_EVENT = 6;
    private static final int CODE_GATEWAY_EVENT = 7;
    private static final int CODE_TELEMETRY = 8;
    private static final int CODE_GATEWAY_TELEMETRY = 9;

    /**
     * Columns used when query() gets a null projection; queryRoot adds values by these names, and
     * MatrixCursor.RowBuilder.add(column, value) drops values for columns a caller's projection
     * omits.
     */
    private static final String[] DEFAULT_ROOT_PROJECTION = {
            "root_id",
            "flags",
            "document_id",
            "available_bytes",
            "capacity_bytes",
            "mime_types"
    };

    /**
     * Default document columns, filled by name in includeFile; a caller projection narrows them
     * the same way.
     */
    private static final String[] DEFAULT_DOCUMENT_PROJECTION = {
            "document_id",
            "mime_type",
            "_display_name",
            "last_modified",
            "flags",
            "_size"
    };

    /**
     * Folder under the app's files directory that holds one subfolder per client package; the same
     * text is reported as root_id.
     */
    private static final String ROOT = "assetsync";
    private static final String OBFUSCATOR_KEY = "Key";
    /**
     * Decimal megabytes, so 10 * 1000 * 1000 = 10,000,000 bytes per package folder; used for
     * available_bytes in queryRoot and checked before and during every write.
     */
    private static final long QUOTA_LIMIT = DataUnit.MEGABYTES.toBytes(10L);
    /**
     * 500 ms allowed between the write task starting its timer and the first chunk arriving from
     * the client.
     */
    private static final long WRITE_TIMEOUT = TimeUnit.MILLISECONDS.toMillis(500L);
    /**
     * 5,000 ms lifetime of a tracked uri as judged by hasTimedOut; openDocument rejects anything
     * older.
     */
    private static final long URI_TIMEOUT = TimeUnit.SECONDS.toMillis(5L);

    // positions of the telemetry details returned by getTelemetryQuery
    private static final int TELEMETRY_NAME_INDEX = 0;
    /**
     * Positions in the four-element array built by getTelemetryQuery; both telemetry commands read
     * fields only through these.
     */
    private static final int TELEMETRY_VALUE_INDEX = 1;
    private static final int TELEMETRY_QUALITY_INDEX = 2;
    private static final int TELEMETRY_TIMESTAMP_INDEX = 3;

    /**
     * Static, so every provider instance in the process shares the outstanding uris; each access
     * is synchronized on mOutstandingUriListSyncObject and searches linearly, and the same uri may
     * be present more than once.
     */
    private static final List<UriTracker> mOutstandingUriList = new ArrayList<>();
    private static final Object mOutstandingUriListSyncObject = new Object();
    /**
     * Handler() with no Looper argument binds to the Looper of the thread that constructs the
     * provider; that thread runs the periodic sweep of stale uris.
     */
    private final TimeoutHandler mTimeoutHandler = new TimeoutHandler();
    private final Map<String, Object> mSyncObjects = new ConcurrentHashMap<>();

    private static final SparseBooleanArray mPackageNameToHasMessengerMap = new SparseBooleanArray();

    private static final boolean USE_FEATURE_GRANT_URI_PERMISSION = true;

    /**
     * Stays false until setOpenForBusiness(true); query() and call() throw IllegalStateException
     * while it is false, and query()'s catch does not include that type, so the caller receives
     * it.
     */
    private boolean mOpenForBusiness = false;

    static {
        final Locale locale = Locale.ENGLISH;
        MATCHER.addURI("com.honeywell.tools.ssclient.HoneywellOIProvider", String.format(locale, "%s/*", "root"), CODE_ROOT);
        MATCHER.addURI("com.honeywell.tools.ssclient.HoneywellOIProvider", String.format(locale, "%s/*/%s", "document", "command"), CODE_COMMAND);
        MATCHER.addURI("com.honeywell.tools.ssclient.HoneywellOIProvider", String.format(locale, "%s/*/%s", "document", "children"), CODE_CHILDREN);
        MATCHER.addURI("com.honeywell.tools.ssclient.HoneywellOIProvider", String.format(locale, "%s/*/%s", "document", "children"), CODE_CHILDREN);
        MATCHER.addURI("com.honeywell.tools.ssclient.HoneywellOIProvider", String.format(locale, "%s/%s", "event", "command"), CODE_EVENT);
        MATCHER.addURI("com.honeywell.tools.ssclient.HoneywellOIProvider", String.format(locale, "%s/%s", "gw_event", "command"), CODE_GATEWAY_EVENT);
        MATCHER.addURI("com.honeywell.tools.ssclient.HoneywellOIProvider", String.format(locale, "%s/%s", "telemetry", "command"), CODE_TELEMETRY);
        MATCHER.addURI("com.honeywell.tools.ssclient.HoneywellOIProvider", String.format(locale, "%s/%s", "gw_telemetry", "command"), CODE_GATEWAY_TELEMETRY);
    }

    /**
     * Set in onCreate to <files dir>/assetsync; paths resolved by getFileForDocId and
     * getFileForUri are checked to stay inside it.
     */
    private File mRoot;
    private IdObfuscator mIdObfuscator;
    /**
     * Lists of approved packages, consulted for gateway access and for reserved event names; taken
     * from the application's dropbox component in onCreate.
     */
    private VettedApps mVettedApps;

    /**
     * Injected fields are filled by DaggerContentProvider.onCreate, so they stay null until
     * super.onCreate() has run; the command handlers read upload settings and store telemetry
     * through them.
     */
    @Inject
    public OpIntelAppSettings mOpIntelAppSettings;

    @Inject
    public InsertDataPointsUseCase mInsertDataPointsUseCase;

    @Inject
    public UpdateDataPointsUseCase mUpdateDataPointsUseCase;

    @Inject
    public PruneDataPointsUseCase mPruneDataPointsUseCase;

    /**
     * Sets the flag checked by query() and call(); once the state machine exists it is also told
     * to stop or start serving requests. Called before onCreate, only the flag changes.
     */
    public void setOpenForBusiness(boolean openForBusiness){
        Timber.i("setOpenForBusiness %s", openForBusiness);
        mOpenForBusiness = openForBusiness;
        if(mOIProviderStateMachine != null){
            // 2369 reports the provider as closed, 2368 as open for business
            int whatToSend = !openForBusiness ? OIProviderStateMachine.CMD_STOP_SERVICE_REQUESTS : OIProviderStateMachine.CMD_START_SERVICE_REQUESTS;
            mOIProviderStateMachine.sendMessage(whatToSend);
        }
    }

    @Override
    @SuppressLint("LogNotTimber")
    public boolean onCreate() {
        // Must come first: the superclass performs the injection that the command handlers rely
        // on.
        super.onCreate();
        Timber.i("onCreate");

        final Context context = getContext();

        // Without a context nothing can be set up, so creation is reported as failed.
        if (context == null) {
            Timber.e("onCreate - false");
            return false;
        }

        // kick off timeout handler
        mTimeoutHandler.sendStartUriTimeout();

        // Create the provider state machine
        mOIProviderStateMachine = OIProviderStateMachine.get(context);

        // Generate obfuscator
        mIdObfuscator = new IdObfuscator(context);

        // create vetted apps
        mVettedApps = ((SSClientApp) context.getApplicationContext()).getDropboxComponent().provideVettedApps();

        boolean bOk = true;
        // Create root path
        mRoot = new File(context.getFilesDir(), ROOT);
        if (!mRoot.exists()) {
            bOk = mRoot.mkdir();
            if (!bOk) {
                Timber.e("Failed to create root folder");
            }
        }

        return bOk;
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Recorded before super.attachInfo because the superclass calls onCreate from there; the
        // authority check then has its value from the first request on.
        mAuthority = info.authority;
        Timber.d("mAuthority %s", mAuthority);
        super.attachInfo(context, info);
    }


    /**
     * This method returns a Cursor over the files and folders within the indicated
     * folder or subfolder, or the result of a command
     *
     * @param uri           A uri of this provider's authority that was handed out earlier
     * @param projection    The list of columns to put into the cursor. If null
     *                      provide a default set of columns.
     * @param selection     not used
     * @param selectionArgs not used
     * @param sortOrder     Cursor is freeform - unsorted or in any order the
     *                      provider deems fit
     * @return cursor for the matched uri, or null on failure
     */
    @Override
    public final Cursor query(Uri uri, String[] projection,
                              String selection, String[] selectionArgs, String sortOrder) {

        // Errors of the caught types are logged and yield a null cursor; IllegalStateException
        // (provider closed, failed create, write metadata or delete) and SecurityException (wrong
        // authority, path outside the root) pass through to the caller.
        try {
            // check if OIProvider is allowed to be queried
            if (!mOpenForBusiness) {
                throw new IllegalStateException("Please retry 30 seconds after BOOT_COMPLETED");
            }

            // Checked before the rate limiter, so uris for other authorities are rejected without
            // waiting for a permit.
            validateIncomingUri_2(uri);

            // check to ensure number of sequential calls doesn't exceed limit
            mQueryMethodRateLimiter.acquire();

            final Context context = getContext();
            // Resolved on the binder thread, where Binder.getCallingPid() identifies the client;
            // an empty result means no running process matched.
            final String callingPackage = getPackageNameForCallingPid(context);

            if (TextUtils.isEmpty(callingPackage)) {
                throw new IllegalArgumentException("Calling pid has no packages");
            }

            /*
             * Ensure uri is on list - check our list to see if uri is there
             * if it is not there check to see if it is timed out
             * if it is timed out, remove from list and reject
             * if it is not there is a different problem
             */
            if(!isOnListInternal(uri)) {

                // revoke permission
                context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // hasTimedOut returns Default when the uri is not in the tracked list, which ends
                // the query with an Unknown uri error after the grant above has been revoked.
                TriState timedout = hasTimedOut(uri);

                if(timedout == TriState.Default){
                    throw new IllegalArgumentException("Unknown uri " + uri);
                }
                removeFromList(uri);
                if(timedout == TriState.True){
                    throw new IllegalArgumentException("Timed out uri " + uri);
                }
            }

            // Computed once for the gateway cases, which demand both a platform signature and
            // membership of the vetted gateway list.
            boolean isPlatform = IsPackageSigned.isPackagePlatformSigned(context, callingPackage);


            // The path pattern selects the handler group; for the command paths, queryCommand then
            // picks the action from the command query parameter.
            switch (MATCHER.match(uri)) {
                case CODE_ROOT: // .../root/xyz
                    return queryRoot(getRootId(uri), projection);

                case CODE_CHILDREN: // .../document/xyz/children
                    String parentDocumentId = HoneywellOIProviderContract.getDocumentId(uri);
                    return queryChildDocuments(parentDocumentId, projection, sortOrder);

                case CODE_COMMAND: // .../document/xyz/command
                    // Plain command, event and telemetry paths need no signature check beyond the
                    // caller resolving to a running package.
                    return queryCommand(uri, projection, callingPackage);

                case CODE_EVENT: // .../event/command
                    return queryCommand(uri, projection, callingPackage);

                case CODE_TELEMETRY: // .../telemetry/command
                    return queryCommand(uri, projection, callingPackage);

                case CODE_GATEWAY_EVENT: // .../gw_event/command
                    // only allow platform signed apps to access gateway event url
                    if(!isPlatform){
                        throw new IllegalArgumentException("package cannot access feature");
                    }

                    // only allow vetted gateway apps to access
                    if(mVettedApps.isAppNotGatewayApp(callingPackage)){
                        throw new IllegalArgumentException("package cannot access feature");
                    }
                    return queryCommand(uri, projection, callingPackage);

                case CODE_GATEWAY_TELEMETRY: // .../gw_telemetry/command
                    // only allow platform signed apps to access gateway telemetry url
                    if(!isPlatform){
                        throw new IllegalArgumentException("package cannot access feature");
                    }

                    // only allow vetted gateway apps to access
                    if(mVettedApps.isAppNotGatewayApp(callingPackage)){
                        throw new IllegalArgumentException("package cannot access feature");
                    }
                    return queryCommand(uri, projection, callingPackage);

                default:
                    throw new UnsupportedOperationException("Unsupported Uri " + uri);
            }
        } catch (FileNotFoundException | IllegalArgumentException | UnsupportedOperationException e) {
            Timber.e(e, "Failed during query");
            return null;
        }
    }

    @Override
    public final String getType(Uri uri) {
        // Maps the uri's document id to a mime type; a missing file gives null instead of an
        // exception, while a foreign authority throws SecurityException.
        try {
            validateIncomingUri_2(uri);
            return getDocumentType(HoneywellOIProviderContract.getDocumentId(uri));
        } catch (FileNotFoundException e) {
            Timber.e(e, "Failed during getType");
            return null;
        }
    }

    /**
     * return type given the docId taken from a uri
     * @param obfuscatedDocId  docId in uri path of the file
     * @return mime type
     * @throws FileNotFoundException
     */
    private String getDocumentType(String obfuscatedDocId) throws FileNotFoundException {
        // Throws FileNotFoundException when the id has no ':' separator or the file does not
        // exist.
        return getTypeForFile(getFileForDocId(obfuscatedDocId));
    }

    /**
     * return type given File object
     * @param file
     * @return String
     */
    private String getTypeForFile(File file) {
        // Directories get the document-directory mime type so clients can tell folders from files
        // without reading flags.
        if (file.isDirectory()) {
            return "vnd.android.document/directory";
        } else {
            return getTypeForName(file.getName());
        }
    }

    /**
     * return the mime type from a filename
     * @param name string
     * @return mime type
     */
    private String getTypeForName(String name) {
        // Only the text after the last dot counts, lowercased: "Report.PDF" gives "pdf" and then
        // "application/pdf", and "a.tar.gz" gives "gz". No dot, a trailing dot, or an extension
        // MimeTypeMap does not know falls back to application/octet-stream.
        final int lastDot = name.lastIndexOf('.');
        if (lastDot >= 0) {
            final String extension = name.substring(lastDot + 1).toLowerCase(Locale.ENGLISH);
            final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Files and events change only through query commands and openFile, so the standard
        // insert, update and delete entry points refuse every call.
        throw new UnsupportedOperationException("insert not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete not supported");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {

        // Checks run in this order: provider open, method present, required method prefix, then a
        // rate-limit permit; a bad method name therefore fails without consuming a permit.
        if(!mOpenForBusiness) {
            throw new IllegalStateException("Please retry 30 seconds after BOOT_COMPLETED");
        }

        if (TextUtils.isEmpty(method)) {
            throw new IllegalArgumentException("method must not be null");
        }

        Preconditions.checkArgument(method.startsWith("honeywelloi:"), "unrecognized method parameter");

        mCallMethodRateLimiter.acquire();

        // The caught failure types are logged and rethrown as IllegalStateException carrying the
        // method and message, so clients handle one exception type; other runtime exceptions, such
        // as the NullPointerException for missing extras, pass through unchanged.
        try {
            return callUnchecked(method, arg, extras);
        } catch (FileNotFoundException | IllegalArgumentException | SecurityException | UnsupportedOperationException e) {
            logger.log(Level.WARNING, "HoneywellOIProvider - SSClient Exception : " + e.getMessage());
            throw new IllegalStateException("Failed call: " + method + " " + e.getMessage());
        }
    }

    private Bundle callUnchecked(String method, String arg, Bundle extras)
            throws FileNotFoundException, IllegalArgumentException, SecurityException, UnsupportedOperationException {

        final Context context = getContext();
        // Every method below needs the caller's package; an empty name means the calling pid
        // matched no running process.
        final String callingPackage = getPackageNameForCallingPid(context);

        if (TextUtils.isEmpty(callingPackage)) {
            throw new IllegalArgumentException("calling pid has no packages");
        }

        // Path form of the caller's package; it names the caller's folder under the root and the
        // last segment of its root uri.
        String callingPackageAsPath = ClassHelpers.convertClassNameToResourcePath(callingPackage);

        Bundle bundle = new Bundle();

        if ("honeywelloi:getmessenger".equals(method)) {

            // The messenger is looked up per package by the state machine.
            bundle.putParcelable("get_messenger", mOIProviderStateMachine.getMessenger(callingPackage));

        } else if ("honeywelloi:phonehome".equals(method)) {

            String phoneHomeResponse = mOIProviderStateMachine.getPhoneHomeValue(callingPackage);

            bundle.putString("phone_home", phoneHomeResponse);

        } else if ("honeywelloi:buildrooturi".equals(method)) {

            // A root uri already outstanding is returned as the tracked instance, with no new
            // grant and its original timestamp; otherwise read permission is granted and the uri
            // starts being tracked, which query() requires.
            Uri buildRootUri = buildRootUri(callingPackageAsPath);

            // check if Uri is on list
            Uri onList = isOnList(buildRootUri);

            // isOnList returns Uri.EMPTY when nothing matches, so a non-zero comparison means a
            // tracked uri was found.
            if(onList.compareTo(Uri.EMPTY) != 0){
                bundle.putParcelable("root_uri", onList);
            }else{
                // grant uri permission to calling package
                context.grantUriPermission(callingPackage, buildRootUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                bundle.putParcelable("root_uri", buildRootUri);

                // add uri to list
                addToList(buildRootUri);
            }

        } else if ("honeywelloi:granturipermission".equals(method)) {

            // checkNotNull throws NullPointerException, which call() does not convert.
            Preconditions.checkNotNull(extras, "extras must not be null");
            Uri grantUri = extras.getParcelable("uri");
            if (grantUri == null) {
                throw new IllegalArgumentException("EXTRA_URI not available");
            }

            validateIncomingUri_2(grantUri);

            // Only uri kinds recognised by the contract helpers may be granted; root uris are
            // handed out through buildrooturi instead.
            if(!HoneywellOIProviderContract.isEventUri(grantUri) && !HoneywellOIProviderContract.isGatewayEventUri(grantUri) &&
                    !HoneywellOIProviderContract.isCommandUri(grantUri) && !HoneywellOIProviderContract.isDocumentUri(grantUri) &&
                    !HoneywellOIProviderContract.isTelemetryUri(grantUri) && !HoneywellOIProviderContract.isGatewayTelemetryUri(grantUri) &&
                    !HoneywellOIProviderContract.isChildDocumentsUri(grantUri)){
                throw new IllegalArgumentException("unrecognized uri " + grantUri);
            }

            // file commands and document uris must carry a document id
            String command = HoneywellOIProviderContract.isCommandUri(grantUri) ? Strings.nullToEmpty(getCommandQuery(grantUri)) : "";
            // File commands (create, read, write, delete) and document or children uris must carry
            // a real document id, with the literal text "null" treated as missing. Event and
            // telemetry uris, and command uris without a command parameter, skip this check.
            if(command.equals("create") ||
                    command.equals("read") ||
                    command.equals("write") ||
                    command.equals("delete") ||
                    HoneywellOIProviderContract.isDocumentUri(grantUri) ||
                    HoneywellOIProviderContract.isChildDocumentsUri(grantUri)){

                String docId = HoneywellOIProviderContract.getDocumentId(grantUri);
                if(TextUtils.isEmpty(docId) || docId.equals("null")){
                    throw new IllegalArgumentException("docId cannot be null");
                }
            }

            // check if Uri is on list
            Uri onList = isOnList(grantUri);

            // Same reuse rule as buildrooturi: a tracked duplicate is returned as is, otherwise
            // read permission is granted and the uri is tracked.
            if(onList.compareTo(Uri.EMPTY) != 0){
                bundle.putParcelable("uri", onList);
            }else{
                // grant uri permission to calling package
                context.grantUriPermission(callingPackage, grantUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                bundle.putParcelable("uri", grantUri);

                // add uri to the list, it becomes valid
                addToList(grantUri);
            }
        }else {
            throw new UnsupportedOperationException("method not supported " + method);
        }

        return bundle;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException, IllegalArgumentException, IllegalStateException,
            SecurityException {

        return openDocument(uri, mode, null);
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal)
            throws FileNotFoundException, IllegalArgumentException, IllegalStateException,
            SecurityException {

        return openDocument(uri, mode, signal);
    }

    /**
     * HoneywellOIProviderContract.Root (root) version of a query
     * @param rootId uri identifier for the root as a string
     * @param projection list of what to provide
     * @return cursor for root
     * @throws IllegalArgumentException
     */
    private Cursor queryRoot(String rootId, String[] projection) throws IllegalArgumentException {

        // guard against a folder with no classname
        String callingPackage = getPackageNameForCallingPid(getContext());

        // The root id from the uri must equal the caller's own package path, so one package cannot
        // open another's root; buildRootUri appends that path as a single encoded segment and
        // getPathSegments decodes it back, so the two compare equal.
        if (TextUtils.isEmpty(callingPackage)) {
            throw new IllegalArgumentException("Calling pid has no packages");
        }

        // inline converting package name to path
        String assetPath = ClassHelpers.convertClassNameToResourcePath(callingPackage);

        if (!rootId.equals(assetPath)) {
            throw new IllegalArgumentException("Calling package presented invalid path");
        }

        // guard against a folder not created
        File folder = new File(mRoot, assetPath);

        // The package folder is created on first query, including any missing intermediate
        // folders.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IllegalArgumentException("Failed to make folder for " + callingPackage);
        }

        final MatrixCursor result = new MatrixCursor(resolveRootProjection(projection));
        final MatrixCursor.RowBuilder row = result.newRow();

        // standard root columns
        row.add("root_id", ROOT);
        // supports create, is child and local only
        row.add("flags", 19);

        // Internal id "root:<package path>", which is also the key openDocument uses to find this
        // package's lock.
        String packageDocumentId = getDocIdForFile(folder);

        // this is what we use to find the root and its subfolders (from cache)
        synchronized (mSyncObjects) {
            // ConcurrentHashMap alone would not make this check-then-put atomic; holding the map's
            // monitor ensures two concurrent root queries end up sharing one lock object.
            if (!mSyncObjects.containsKey(packageDocumentId)) {
                mSyncObjects.put(packageDocumentId, new Object());
            }
        }

        row.add("document_id", mIdObfuscator.obfuscateId(OBFUSCATOR_KEY ,packageDocumentId));

        long totalSize = FileHelpers.getFolderSize(folder);

        // Remaining quota, never negative: with 3,000,000 bytes used it reports 7,000,000; with
        // 12,000,000 used it reports 0.
        long availableBytes = (totalSize > QUOTA_LIMIT) ? 0 :(QUOTA_LIMIT - totalSize);

        row.add("available_bytes", Long.toString(availableBytes));
        row.add("capacity_bytes", Long.toString(QUOTA_LIMIT));

        final String mimeTypes = "application/octet-stream\n";

        row.add("mime_types", mimeTypes);

        return result;
    }

    private Cursor queryChildDocuments(
            final String obfuscatedParentDocumentId, final String[] projection, final String sortOrder)
            throws FileNotFoundException, IllegalArgumentException {

        Timber.d("queryChildDocuments");

        // The literal text "null" is rejected like an empty id.
        if(TextUtils.isEmpty(obfuscatedParentDocumentId) || obfuscatedParentDocumentId.equals("null")){
            throw new IllegalArgumentException("parentDocumentId cannot be null");
        }

        final String unobfuscatedParentId = mIdObfuscator.unobfuscateId(OBFUSCATOR_KEY, obfuscatedParentDocumentId);
        if(TextUtils.isEmpty(unobfuscatedParentId)){
            throw new IllegalArgumentException("Unable to find docId for " + obfuscatedParentDocumentId);
        }

        // enforce that only the calling package can access its files
        enforceCaller(getContext(), unobfuscatedParentId);

        final File parent = getFileForDocId(unobfuscatedParentId);

        // Listing needs a directory; an id naming a plain file is rejected.
        if(!parent.isDirectory()){
            throw new IllegalArgumentException(obfuscatedParentDocumentId + "is not a folder");
        }

        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        for (File file : parent.listFiles()) {
            includeFile(result, null, file);
        }
        return result;
    }

    private Cursor queryCommand(final Uri uri, final String[] projection, final String callingPackage)
            throws FileNotFoundException, IllegalArgumentException, UnsupportedOperationException {

        // The action comes only from the command query parameter; a missing parameter gives null
        // or "", both rejected below.
        String command = getCommandQuery(uri);

        if (TextUtils.isEmpty(command)) {
            throw new IllegalArgumentException("Command cannot be null");
        }

        final Context context = getContext();
        switch (command) {
            case "read":
                return commandRead(context, uri, projection);
            case "write":
                return commandWrite(context, uri, projection);
            case "create":
                return commandCreate(context, uri, projection);
            case "delete":
                return commandDelete(context, uri, projection);
            case "event":
                return commandEvent(context, uri, projection, callingPackage);
            case "telemetry":
                return commandTelemetry(context, uri, projection);
            case "gw_event":
                return commandGatewayEvent(context, uri, projection, callingPackage);
            case "gw_telemetry":
                return commandGatewayTelemetry(context, uri, projection);
            default:
                throw new UnsupportedOperationException("Command not supported " + command);
        }
    }

    private Cursor commandRead(final Context context, final Uri uri, final String[] projection)
            throws FileNotFoundException, IllegalArgumentException {

        final String docId  = HoneywellOIProviderContract.getDocumentId(uri);
        if (TextUtils.isEmpty(docId) || docId.equals("null")) {
            throw new IllegalArgumentException("docId cannot be null");
        }

        final String unobfuscatedDocId = mIdObfuscator.unobfuscateId(OBFUSCATOR_KEY, docId);
        if(TextUtils.isEmpty(unobfuscatedDocId)){
            throw new IllegalArgumentException("docId cannot be null");
        }

        // enforce that only the calling package can access its files
        enforceCaller(context, unobfuscatedDocId);

        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));

        // includeFile resolves the file from the id and throws FileNotFoundException if it does
        // not exist, so no uri is granted for a missing file.
        includeFile(result, unobfuscatedDocId, null);

        Bundle bundle = new Bundle();
        final File file = getFileForDocId(unobfuscatedDocId);

        // Create a sharable Uri for calling process
        final String callingPackage = getPackageNameForCallingPid(context);
        // Builds an id of the form "<package path>/<sub path>", not "root:...", which is what
        // getFileForUri and openDocument expect.
        final Uri shareableUri = getUriForFile(ClassHelpers.convertClassNameToResourcePath(callingPackage), file);

        // Grant the calling package read permission to this Uri
        context.grantUriPermission(callingPackage, shareableUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Add this uri to our list
        addToList(shareableUri);

        bundle.putParcelable("document_uri", shareableUri);

        // check if external calls can be push to the sentience server
        bundle.putBoolean("cloud_status", mOpIntelAppSettings.getUploadTo().isUploadToSentienceEnabled());

        result.setExtras(bundle);

        return result;
    }

    private Cursor commandWrite(final Context context, final Uri uri, final String[] projection)
            throws FileNotFoundException, IllegalArgumentException {

        // Write flow mirrors read but grants write permission; the target must already exist, so
        // clients run create first and then write.
        final String docId  = HoneywellOIProviderContract.getDocumentId(uri);
        if (TextUtils.isEmpty(docId) || docId.equals("null")) {
            throw new IllegalArgumentException("docId cannot be null");
        }

        final String unobfuscatedDocId = mIdObfuscator.unobfuscateId(OBFUSCATOR_KEY, docId);
        if(TextUtils.isEmpty(unobfuscatedDocId)){
            throw new IllegalArgumentException("docId cannot be null");
        }

        // enforce that only the calling package can access its files
        enforceCaller(context, unobfuscatedDocId);

        // attempt to meet metadata requirements if need be
        String metaData = getMetadataQuery(uri);

        // With an AssetTags parameter, a sibling file named from FileHelpers.getBaseName of the
        // target plus ".desc", made unique by buildUniqueFile, receives the raw parameter inside
        // {"AssetTags":[...]}; a value of "a","b" gives {"AssetTags":["a","b"]}.
        if(!TextUtils.isEmpty(metaData)) {

            File parent = getFileForDocId(unobfuscatedDocId);

            final File metadata;
            String metaDataName = String.format(Locale.ENGLISH, "%s.desc", FileHelpers.getBaseName(parent.getName()));
            try {
                metadata = HoneywellOIHelpers.buildUniqueFile(parent.getParentFile(), metaDataName);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException("Failed to buildUniqueFile " + metaDataName);
            }

            try (FileOutputStream fos = new FileOutputStream(metadata)) {
                String result = "{\"AssetTags\":["+ metaData + "]}";
                // getBytes() uses the platform default charset, which on Android is UTF-8.
                fos.write(result.getBytes());
            } catch (IOException e) {
                throw new IllegalStateException("Failed to write metadata");
            }
        }

        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        Bundle bundle = new Bundle();
        final File file = getFileForDocId(unobfuscatedDocId);

        // Create a sharable Uri for calling process
        final String callingPackage = getPackageNameForCallingPid(context);
        // The granted uri is the one openDocument later consumes; in write mode its data goes into
        // a temp file renamed over this file.
        final Uri shareableUri = getUriForFile(ClassHelpers.convertClassNameToResourcePath(callingPackage), file);

        // Grant the calling package write permission to this Uri
        context.grantUriPermission(callingPackage, shareableUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Add this uri to our list
        addToList(shareableUri);

        bundle.putParcelable("document_uri", shareableUri);

        // check if external calls can be push to the sentience server
        bundle.putBoolean("cloud_status", mOpIntelAppSettings.getUploadTo().isUploadToSentienceEnabled());

        result.setExtras(bundle);

        return result;
    }

    private Cursor commandCreate(final Context context, final Uri uri, final String[] projection)
            throws FileNotFoundException, IllegalArgumentException {

        final String docId  = HoneywellOIProviderContract.getDocumentId(uri);
        if (TextUtils.isEmpty(docId) || docId.equals("null")) {
            throw new IllegalArgumentException("docId cannot be null");
        }

        final String unobfuscatedDocId = mIdObfuscator.unobfuscateId(OBFUSCATOR_KEY, docId);
        if(TextUtils.isEmpty(unobfuscatedDocId)){
            throw new IllegalArgumentException("docId cannot be null");
        }

        // enforce that only the calling package can access its files
        enforceCaller(context, unobfuscatedDocId);

        // display name and mime type come from uri
        String displayName = getDisplayNameQuery(uri);
        if(TextUtils.isEmpty(displayName)){
            throw new IllegalArgumentException("Display name cannot be null");
        }

        String mimeType = getMimeTypeQuery(uri);
        if(TextUtils.isEmpty(mimeType)){
            throw new IllegalArgumentException("Mime type cannot be null");
        }

        // Name and mime type both come from query parameters and must be non-empty, and the name
        // must also pass the FAT file name check.
        if(!FileHelpers.isValidFatFilename(displayName)){
            throw new IllegalArgumentException("displayName is not a valid FAT file name");
        }

        final File parent = getFileForDocId(unobfuscatedDocId);

        if (!parent.isDirectory()) {
            throw new IllegalArgumentException("Parent document isn't a directory");
        }

        final File file;
        try {
            // buildUniqueFile picks a name in the parent, from the mime type and display name,
            // that does not collide with an existing file; createNewFile then creates it empty and
            // returns false if a file of that name exists by then.
            file = HoneywellOIHelpers.buildUniqueFile(parent, mimeType, displayName);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("Failed to buildUniqueFile " + displayName + " " + mimeType);
        }

        String packageDocumentId;
        try {
            if (!file.createNewFile()) {
                throw new IllegalStateException("Failed to touch " + file);
            }

            packageDocumentId = getDocIdForFile(file);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to touch " + file + ": " + e);
        }

        final Bundle bundle = new Bundle();

        // check if external calls can be push to the sentience server
        bundle.putBoolean("cloud_status", mOpIntelAppSettings.getUploadTo().isUploadToSentienceEnabled());

        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));

        includeFile(result, packageDocumentId, null);
        result.setExtras(bundle);

        return result;
    }

    private Cursor commandDelete(final Context context, final Uri uri, final String[] projection)
            throws FileNotFoundException, IllegalStateException {

        final String docId  = HoneywellOIProviderContract.getDocumentId(uri);
        if (TextUtils.isEmpty(docId) || docId.equals("null")) {
            throw new IllegalArgumentException("docId cannot be null");
        }

        final String unobfuscatedDocId = mIdObfuscator.unobfuscateId(OBFUSCATOR_KEY, docId);
        if(TextUtils.isEmpty(unobfuscatedDocId)){
            throw new IllegalArgumentException("docId cannot be null");
        }

        // enforce that only the calling package can access its files
        enforceCaller(context, unobfuscatedDocId);

        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        Bundle bundle = new Bundle();

        final File file = getFileForDocId(unobfuscatedDocId);

        // Deleting a directory is allowed only for the caller's package folder itself; its tree is
        // removed and then emptied parent folders are removed going up. For a package folder
        // mRoot/p/q, q is deleted, p is deleted if now empty, then the walk stops at mRoot; if p
        // still holds another folder the walk stops at once.
        if (file.isDirectory()) {
            String packageDocumentId = getDocIdForFile( new File(mRoot, ClassHelpers.convertClassNameToResourcePath(getPackageNameForCallingPid(context))) );

            Timber.d("rootId %s", packageDocumentId);

            if (!unobfuscatedDocId.equals(packageDocumentId)) {
                throw new IllegalStateException("Trying to delete non-package root");
            }
            try {
                FileHelpers.deleteDirectory(file);

                File parent = file.getParentFile();
                // remove the empty parent folders up to the root
                while(parent.isDirectory()) {

                    // no children, delete parent recursively
                    if( parent.list().length == 0 ) {
                        FileHelpers.deleteDirectory(parent);

                        parent = parent.getParentFile();
                        if(parent.equals(mRoot)){
                            break;
                        }
                    }
                    else{
                        break;
                    }
                }

                bundle.putBoolean("result", true);
            } catch (IOException e) {
                bundle.putBoolean("result", false);
                throw new IllegalStateException(e.getMessage());
            }
        } else {
            // A plain file is removed with File.delete; on failure the IllegalStateException below
            // reaches the caller, since query() does not catch it.
            final boolean res = file.delete();

            bundle.putBoolean("result", res);

            if (!res) {
                throw new IllegalStateException("Failed to delete " + file);
            }
        }

        // check if external calls can be push to the sentience server
        bundle.putBoolean("cloud_status", mOpIntelAppSettings.getUploadTo().isUploadToSentienceEnabled());

        result.setExtras(bundle);

        return result;
    }

    private Cursor commandEvent(final Context context, final Uri uri, final String[] projection, final String callingPackage){

        // cloud_status here reports whether any upload is enabled, while the file commands report
        // only the upload-to-server flag.
        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        Bundle bundle = new Bundle();

        // check if external calls can be push to the sentience server
        bundle.putBoolean("cloud_status", mOpIntelAppSettings.getUploadTo().isAnyUploadEnabled());

        boolean result_boolean = false;

        String eventName = getEventNameQuery(uri);

        if(TextUtils.isEmpty(eventName)){
            throw new IllegalArgumentException("eventName cannot be null");
        }

        // make sure event name doesn't match our own commands
        boolean isOIProviderCommand = false;
        // Event names may not reuse any command name in ICommandNames.OIPROVIDER_ALL_COMMANDS.
        for(String name: ICommandNames.OIPROVIDER_ALL_COMMANDS){
            if (eventName.equals(name)) {
                isOIProviderCommand = true;
                break;
            }
        }

        if(isOIProviderCommand){
            // only return field if event not OIProvider command
            throw new IllegalArgumentException("matched reserved event name");
        }

        // checks if Sinaps event is being attempted to be used
        boolean reservedSinapsEvent = false;
        // Names in the second reserved list may be sent only by packages that are both platform
        // signed and included in the vetted apps; any other package is refused.
        for(String name: ISinapsEventNames.SINAPS_ALL_EVENTS){
            if(eventName.equals(name)){
                reservedSinapsEvent = true;
                break;
            }
        }

        // only system app can write Sinaps events
        if(reservedSinapsEvent){
            if(!IsPackageSigned.isPackagePlatformSigned(context, callingPackage)){
                throw new IllegalArgumentException("matched reserved event name");
            }

            if(mVettedApps.isAppNotIncluded(callingPackage)){
                throw new IllegalArgumentException("matched reserved event name");
            }
        }

        String eventValue = getEventValueQuery(uri);

        if(TextUtils.isEmpty(eventValue)){
            throw new IllegalArgumentException("eventValue cannot be null");
        }

        Map<String, String> valueMap;

        try {
            Gson gson = new Gson();
            Type gsonType = new TypeToken<Map<String, String>>(){}.getType();

            // event_value must be a JSON object of string values, e.g. {"door":"open","zone":"2"},
            // which adds two key/value pairs to the event. Malformed JSON is logged and leaves
            // result false, while the cursor is still returned.
            valueMap = gson.fromJson(eventValue, gsonType);

            // non reserved sinaps event connect as external_event
            String eventType = reservedSinapsEvent ? eventName
                    : "external_event";

            // use a helper class for constructing SinapsExtendedEvent
            SentienceExtendedEvent.Builder extendedEventBuilder = new SentienceExtendedEvent.Builder(eventType);

            // Reserved names are sent under their own type and all others under external_event; in
            // both cases the event name is the target type and the calling package the context.
            extendedEventBuilder.addTargetType(eventName).addTargetContext(callingPackage);

            // add name/value pairs
            for(Map.Entry<String, String> entry: valueMap.entrySet()) {
                extendedEventBuilder.addKeyValuePair(entry.getKey(), entry.getValue());
            }

            // send event to the bus
            result_boolean = extendedEventBuilder.build(context);

        }catch(JsonParseException e){
            Timber.e(e);
        }

        // result carries what build() returned, or false after a parse failure.
        bundle.putBoolean("result", result_boolean);
        result.setExtras(bundle);

        return result;
    }

    private Cursor commandGatewayEvent(final Context context, final Uri uri, final String[] projection, final String callingPackage){

        // assumes caller has already been vetted for calling
        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        // Unlike commandEvent there is no check against the second reserved list, since query()
        // already required a platform-signed vetted gateway app, and the event is sent with its
        // own name as type.
        Bundle bundle = new Bundle();

        // check if external calls can be push to the sentience server
        bundle.putBoolean("cloud_status", mOpIntelAppSettings.getUploadTo().isAnyUploadEnabled());

        boolean result_boolean = false;

        String eventName = getEventNameQuery(uri);

        if(TextUtils.isEmpty(eventName)){
            throw new IllegalArgumentException("eventName cannot be null");
        }

        // make sure event name doesn't match our own commands
        boolean isOIProviderCommand = false;
        for(String name: ICommandNames.OIPROVIDER_ALL_COMMANDS){
            if (eventName.equals(name)) {
                isOIProviderCommand = true;
                break;
            }
        }

        if(isOIProviderCommand){
            // only return field if event not OIProvider command
            throw new IllegalArgumentException("matched reserved event name");
        }

        String eventValue = getEventValueQuery(uri);

        if(TextUtils.isEmpty(eventValue)){
            throw new IllegalArgumentException("eventValue cannot be null");
        }

        // gateway is letting us know of a connection
        if(eventName.equals("newconnectionevent")){

            // trigger cloud connection to go up
            OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
            // For newconnectionevent a one-time NEW_CONNECTION_EVENT work request is appended
            // before parsing, so it is queued even when event_value later fails to parse.
            opIntelWorkerFactory.makeOneTimeWorkRequestWithAppend(
                    context,
                    OpIntelWorkerTypes.NEW_CONNECTION_EVENT,
                    opIntelWorkerFactory.makeOneTimeWorkRequestData(this.getContext(),
                            OpIntelWorkerTypes.NEW_CONNECTION_EVENT,
                            Boolean.TRUE));
        }

        Map<String, String> valueMap;

        try {
            Gson gson = new Gson();
            Type gsonType = new TypeToken<Map<String, String>>(){}.getType();

            valueMap = gson.fromJson(eventValue, gsonType);

            // use a helper class for constructing SinapsExtendedEvent
            SentienceExtendedEvent.Builder extendedEventBuilder = new SentienceExtendedEvent.Builder(eventName);

            extendedEventBuilder.addTargetType(eventName).addTargetContext(callingPackage);

            // add name/value pairs
            for(Map.Entry<String, String> entry: valueMap.entrySet()) {
                extendedEventBuilder.addKeyValuePair(entry.getKey(), entry.getValue());
            }

            // send event to the bus
            result_boolean = extendedEventBuilder.build(context);

        }catch(JsonParseException e){
            Timber.e(e);
        }

        bundle.putBoolean("result", result_boolean);
        result.setExtras(bundle);

        return result;
    }

    private Cursor commandTelemetry(final Context context, final Uri uri, final String[] projection){

        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        Bundle bundle = new Bundle();


        // check if external calls can be push to the sentience server
        bundle.putBoolean("cloud_status", mOpIntelAppSettings.getUploadTo().isAnyUploadEnabled());

        boolean result_boolean = false;

        // getTelemetryQuery maps absent parameters to "", so each of the four checks below rejects
        // a missing field.
        String[] telemetry = getTelemetryQuery(uri);

        if(telemetry[TELEMETRY_NAME_INDEX].equals("")){
            throw new IllegalArgumentException("telemetry name cannot be null");
        }

        if(telemetry[TELEMETRY_VALUE_INDEX].equals("")){
            throw new IllegalArgumentException("telemetry value cannot be null");
        }

        if(telemetry[TELEMETRY_QUALITY_INDEX].equals("")){
            throw new IllegalArgumentException("telemetry quality cannot be null");
        }

        if(telemetry[TELEMETRY_TIMESTAMP_INDEX].equals("")){
            throw new IllegalArgumentException("telemetry timestamp cannot be null");
        }

        // construct Honeywell OI point of interest telemetry
        String externalTelemetryName = String.format(Locale.ENGLISH, "%s:%s",
                "external_telemetry", telemetry[TELEMETRY_NAME_INDEX]);

        // create a DataPoint for upload to sql lite
        DataPoint dataPoint = new DataPoint(new SecureRandom().nextLong(), externalTelemetryName,
                mOpIntelAppSettings.getUploadTo().getLocations(), telemetry[TELEMETRY_VALUE_INDEX], 0, 0);

        // set quality
        dataPoint.setQuality(telemetry[TELEMETRY_QUALITY_INDEX]);

        // set timestamp
        dataPoint.setTimeStamp(telemetry[TELEMETRY_TIMESTAMP_INDEX]);

        // add dataPoint to SQL Lite
        mInsertDataPointsUseCase.insertDataPoint(dataPoint);

        // update
        mUpdateDataPointsUseCase.updateAndCommitIfNecessary(externalTelemetryName);

        // prune
        mPruneDataPointsUseCase.pruneIfNecessary(externalTelemetryName);

        // Reached after the point is inserted under "external_telemetry:<name>"
        // (telemetry_name=temp gives external_telemetry:temp) with a SecureRandom id and the
        // configured upload locations, then updated and pruned under the same name; the return
        // values of those use cases are not checked, so result is true whenever no exception
        // occurred.
        result_boolean = true;

        bundle.putBoolean("result", result_boolean);
        result.setExtras(bundle);

        return result;
    }

    private Cursor commandGatewayTelemetry(final Context context, final Uri uri, final String[] projection){

        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        Bundle bundle = new Bundle();

        // check if external calls can be push to the sentience server
        bundle.putBoolean("cloud_status", mOpIntelAppSettings.getUploadTo().isAnyUploadEnabled());

        boolean result_boolean = false;

        String[] telemetry = getTelemetryQuery(uri);

        if(telemetry[TELEMETRY_NAME_INDEX].equals("")){
            throw new IllegalArgumentException("telemetry name cannot be null");
        }

        if(telemetry[TELEMETRY_VALUE_INDEX].equals("")){
            throw new IllegalArgumentException("telemetry value cannot be null");
        }

        if(telemetry[TELEMETRY_QUALITY_INDEX].equals("")){
            throw new IllegalArgumentException("telemetry quality cannot be null");
        }

        if(telemetry[TELEMETRY_TIMESTAMP_INDEX].equals("")){
            throw new IllegalArgumentException("telemetry timestamp cannot be null");
        }

        // trigger cloud connection to go up
        OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
        // Every gateway telemetry call appends a NEW_CONNECTION_EVENT work request before storing
        // its point.
        opIntelWorkerFactory.makeOneTimeWorkRequestWithAppend(
                context,
                OpIntelWorkerTypes.NEW_CONNECTION_EVENT,
                opIntelWorkerFactory.makeOneTimeWorkRequestData(this.getContext(),
                        OpIntelWorkerTypes.NEW_CONNECTION_EVENT,
                        Boolean.TRUE));

        // construct Honeywell OI point of interest telemetry
        String externalTelemetryName = String.format(Locale.ENGLISH, "%s:%s",
                "external_gateway_telemetry", telemetry[TELEMETRY_NAME_INDEX]);

        // create a DataPoint for upload to sql lite
        DataPoint dataPoint = new DataPoint(new SecureRandom().nextLong(), externalTelemetryName,
                mOpIntelAppSettings.getUploadTo().getLocations(), telemetry[TELEMETRY_VALUE_INDEX], 0, 0);

        // set quality
        dataPoint.setQuality(telemetry[TELEMETRY_QUALITY_INDEX]);

        // set timestamp
        dataPoint.setTimeStamp(telemetry[TELEMETRY_TIMESTAMP_INDEX]);

        // add dataPoint to SQL Lite
        mInsertDataPointsUseCase.insertDataPoint(dataPoint);

        // update
        mUpdateDataPointsUseCase.updateAndCommitIfNecessary(externalTelemetryName);

        // prune
        mPruneDataPointsUseCase.pruneIfNecessary(externalTelemetryName);

        // The point was stored as "external_gateway_telemetry:<name>"; storage otherwise mirrors
        // commandTelemetry.
        result_boolean = true;

        bundle.putBoolean("result", result_boolean);
        result.setExtras(bundle);

        return result;
    }


    /**
     * Opens a pipe for a previously granted document uri. In read mode the file is
     * streamed into the pipe; otherwise the pipe is streamed into the file, limited
     * by the package quota and queued for upload when Sentience upload is enabled.
     *
     * @param uri document uri handed out by read or write command
     * @param mode A string describing how the file can be used E.g. "w" write "r" read "rw" read/write
     * @return ParcelFileDescriptor for file associated with the Uri
     */
    @SuppressLint("StaticFieldLeak")
    protected ParcelFileDescriptor openDocument(final Uri uri, String mode, CancellationSignal signal)
            throws FileNotFoundException, IllegalArgumentException, IllegalStateException,
            SecurityException {

        Timber.d("openDocument");
        final Context context = getContext();

        // Revoking both grants first makes every handed-out document uri single use: after this
        // call no package holds permission on it, whatever the outcome below.
        context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // The uri must be tracked and at most 5,000 ms old: tracked at elapsed 10,000 ms and
        // opened at 14,000 it passes (4,000); opened at 16,000 it fails (6,000). It is removed
        // from the list in both cases.
        TriState timedout = hasTimedOut(uri);

        if(timedout == TriState.Default){
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        removeFromList(uri);
        if(timedout == TriState.True){
            throw new IllegalArgumentException("Timed out uri " + uri);
        }

        final String docId = HoneywellOIProviderContract.getDocumentId(uri);

        if (TextUtils.isEmpty(docId) || docId.equals("null")) {
            throw new IllegalArgumentException("Document Id cannot be null");
        }

        String unobfuscatedDocId = mIdObfuscator.unobfuscateId(OBFUSCATOR_KEY, docId);
        if(TextUtils.isEmpty(unobfuscatedDocId)){
            throw new IllegalArgumentException("Unable to find docId for uri " + uri);
        }

        // For the "<package path>/<sub path>" ids built by getUriForFile, enforceCaller finds no
        // ':' unless the path holds one, and then checks the whole decoded id as a path under
        // mRoot against the caller's folder.
        enforceCaller(context, Uri.decode(unobfuscatedDocId));
        // Resolved here on the binder thread and captured for the background task, where
        // Binder.getCallingPid() would no longer identify the client.
        final String callingPackage = getPackageNameForCallingPid(context);
        final String callingPackageAsPath = ClassHelpers.convertClassNameToResourcePath(callingPackage);

        final File packageFolder = new File(mRoot, callingPackageAsPath);

        final String rootId = getDocIdForFile(packageFolder);

        // Present only if this provider instance served queryRoot for the package; without it
        // there is no lock to serialize access, so the open is refused.
        final Object syncObject = mSyncObjects.get(rootId);

        if(syncObject == null) {
            throw new IllegalArgumentException("Unable to find rootId for package " + callingPackage);
        }
        // parseMode throws IllegalArgumentException for unknown mode strings; only "r" selects the
        // read branch, and any mode with write access, including "rw", takes the write branch.
        final int accessMode = ParcelFileDescriptor.parseMode(mode);
        // Resolves the decoded package and sub path under mRoot, canonicalized, and throws
        // SecurityException if the result leaves mRoot.
        final File file = getFileForUri(uri);
        final ParcelFileDescriptor[] pipe;
        try {
            // pipe[0] is the read end and pipe[1] the write end; the client receives one end and
            // the background task serves the other.
            pipe = ParcelFileDescriptor.createPipe();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        if (accessMode == ParcelFileDescriptor.MODE_READ_ONLY) {

            // The copy runs off the binder thread on AsyncTask.SERIAL_EXECUTOR, which runs such
            // tasks one at a time across the process, and holds the package lock so a concurrent
            // write cannot replace the file mid-read.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    synchronized (syncObject) {
                        ParcelFileDescriptor.AutoCloseOutputStream os = null;
                        FileInputStream fis = null;

                        // AutoCloseOutputStream closes pipe[1] when it is closed, which signals
                        // end of data to the client; it is closed in finally even if the file
                        // could not be opened.
                        os = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);

                        Timber.d("openDocument - read");

                        try {
                            fis = new FileInputStream(file);
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = fis.read(buf)) != -1) {
                                os.write(buf, 0, len);
                            }
                        } catch (IOException e) {
                            // A read error is only logged; the client sees the data copied so far
                            // followed by end of stream.
                            Timber.e(e);
                        } finally {
                            try {
                                if (fis != null) {
                                    fis.close();
                                }
                                os.flush();
                                os.close();
                            } catch (IOException e) {
                                Timber.e(e, "Error closing output streams");
                            }
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            // Returned at once; data flows as the background task writes it.
            return pipe[0];
        } else {
            // Quota check before any data moves: a folder already above 10,000,000 bytes gets both
            // pipe ends closed and a SecurityException to the caller.
            long folderSize = FileHelpers.getFolderSize(packageFolder);
            if(folderSize > QUOTA_LIMIT) {
                String message = String.format(Locale.ENGLISH, "Folder size %d, exceeding quota %d", folderSize, QUOTA_LIMIT);
                closePipe(pipe);
                throw new SecurityException(message);
            }

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    synchronized (syncObject) {

                        FileOutputStream os = null;
                        InputStream is = null;
                        boolean writeFailed = false;
                        File tmpFile = null;

                        try {
                            is = new ParcelFileDescriptor.AutoCloseInputStream(pipe[0]);

                            // Data lands in a temp file in the target's folder (createTempFile
                            // with a null suffix uses ".tmp"), so the original stays intact until
                            // a complete copy can be renamed over it.
                            tmpFile = File.createTempFile("write", null, file.getParentFile());

                            os = new FileOutputStream(tmpFile);

                            int len;
                            byte[] buffer = new byte[4096];
                            long bytesWritten = 0;
                            boolean firstTime = true;
                            // The timer starts after the lock is held, so waiting behind other
                            // tasks does not count; only the delay until the first read returns is
                            // measured against WRITE_TIMEOUT.
                            long startTime = SystemClock.elapsedRealtime();
                            Timber.d("startTime %d", startTime);
                            while ((len = is.read(buffer)) >= 0) {

                                // we can kill the write if it takes too long
                                if (firstTime) {
                                    long timeInterval = SystemClock.elapsedRealtime() - startTime;
                                    Timber.d("timeInterval %d", timeInterval);
                                    if (timeInterval > WRITE_TIMEOUT) {
                                        throw new SecurityException("Start of write delayed too long");
                                    }
                                    firstTime = false;
                                }

                                // The running total is added to the size measured before the
                                // write, which includes the old copy of the file. With 9,990,000
                                // bytes used and full 4,096-byte chunks, the second chunk reaches
                                // 9,998,192 and is written; the third reaches 10,002,288 and
                                // aborts the write.
                                bytesWritten += len;

                                if (folderSize + bytesWritten > QUOTA_LIMIT) {
                                    String message1 = String.format(Locale.ENGLISH, "Folder size %d, exceeding quota %d", folderSize + bytesWritten, QUOTA_LIMIT);
                                    throw new SecurityException(message1);
                                }

                                os.write(buffer, 0, len);
                            }
                        } catch (IOException e) {
                            // Either failure only marks the write failed; the client learns of it
                            // when its writes into the pipe start failing after the read end is
                            // closed below.
                            Timber.e(e);
                            writeFailed = true;
                        } catch(SecurityException e){
                            Timber.e(e);
                            writeFailed = true;
                        } finally {
                            try {
                                if (os != null) {
                                    // flush and getFD().sync() push the data to storage before the
                                    // rename, so a renamed file holds everything that was written.
                                    os.flush();
                                    os.getFD().sync();
                                    os.close();
                                }
                            } catch (IOException e) {
                                // ignore
                            }

                            // replace the original only with a complete file
                            if(tmpFile != null && (writeFailed || !tmpFile.renameTo(file))) {
                                // The rename is attempted only for a successful copy; if it fails
                                // the temp file is discarded too, so no temp file is kept after a
                                // failed or unrenamed write.
                                tmpFile.delete();
                                writeFailed = true;
                            }

                            // if sentience upload enabled, queue up upload of a file that was not rejected
                            if(!writeFailed && mOpIntelAppSettings.getUploadTo().isUploadToSentienceEnabled()){
                                // Upload is queued only for a file that was actually replaced and
                                // only when upload to the server is enabled, under the package
                                // captured on the binder thread.
                                AssetSync.queueFileUploadCommand(file, callingPackage, file.getName(), "");
                            }

                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException e) {
                                Timber.e(e, "Error closing output streams");
                            }
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            // The client writes into pipe[1] while the task consumes pipe[0].
            return pipe[1];
        }
    }


    private static void closePipe(ParcelFileDescriptor[] pipe) {
        // Each end is closed on its own and errors are only logged, so a failure on one end still
        // lets the other close.
        for (ParcelFileDescriptor fd : pipe) {
            try {
                fd.close();
            } catch (IOException e) {
                Timber.e(e, "Error closing pipe");
            }
        }
    }

    private String getPackageNameForCallingPid(Context context) {

        // On a thread not serving a binder call this is the provider's own pid.
        int callingPid = Binder.getCallingPid();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // find package given calling pid
        String packageName = null;
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();

        // A null process list yields "", which every caller treats as an unknown client.
        if(runningApps == null){
            return "";
        }

        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == callingPid) {
                // A process hosting several packages is identified by its process name rather than
                // by one of its packages; otherwise its single package is used.
                if(procInfo.pkgList.length > 1){
                    packageName = procInfo.processName;
                }else {
                    packageName = procInfo.pkgList[0];
                }
                break;
            }
        }

        return packageName != null ? packageName : "";
    }

    /**
     * create uri (path)
     * @param callingPackage   string
     * @return Uri
     */
    private Uri getUriForFile(String callingPackage) {
        // Passing no file yields the package-only id "<package path>/".
        return getUriForFile(callingPackage, null);
    }


    /**
     * create a Uri from a File
     * @param file
     * @return Uri
     */
    private Uri getUriForFile(String callingPackage, File file) {
        String subPath = null;

        if(file != null) {
            try {
                // The sub path is what follows the first occurrence of the package path in the
                // canonical path, plus one separator character: for a canonical path ending in
                // assetsync/pkg/docs/a.txt with package path pkg, it is docs/a.txt.
                String path = file.getCanonicalPath();

                int pathIndex = path.indexOf(callingPackage);
                subPath = path.substring(pathIndex + callingPackage.length() + 1);
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }
        }

        String rootId = Uri.encode(callingPackage) + '/';

        String docId = (file != null) ? rootId + Uri.encode(subPath, "/") : rootId;

        final String id = mIdObfuscator.obfuscateId(OBFUSCATOR_KEY, docId);

        // create uri
        return HoneywellOIProviderContract.buildDocumentUri(id);
    }

    /**
     * create a File given a uri
     * @param uri the uri path record e.g. (uri path)
     * @return File object
     */
    private File getFileForUri(Uri uri) {
        final String id = HoneywellOIProviderContract.getDocumentId(uri);

        final String mCallingPackageFromId;

        String docId = mIdObfuscator.unobfuscateId(OBFUSCATOR_KEY, id);

        if(TextUtils.isEmpty(docId)) {
            throw new IllegalArgumentException("Failed to resolve docId for " + uri);
        }

        // Splits at the first '/' from index 1 and decodes each part: "pkg/docs%20x/a.txt" gives
        // package pkg and suffix "docs x/a.txt", resolved to mRoot/pkg/docs x/a.txt.
        final int splitIndex = docId.indexOf('/', 1);
        mCallingPackageFromId = Uri.decode( docId.substring(0, splitIndex) );

        File target = new File(mRoot, mCallingPackageFromId);

        final String pathSuffix = Uri.decode( docId.substring(splitIndex + 1) );

        target = new File(target, pathSuffix);
        try {
            // Canonicalizing resolves ".." segments and links before the prefix check below
            // compares the result with the canonical root.
            target = target.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + target);
        }

        try {
            if (!target.getPath().startsWith(mRoot.getCanonicalPath())) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + mRoot);
        }

        return target;
    }

    private void includeFile(final MatrixCursor result, String docId, File file)
            throws FileNotFoundException, IllegalArgumentException {
        // One of docId and file is expected: a null docId derives the id from the file, otherwise
        // the file is looked up from the id and must exist.
        if (docId == null) {
            docId = getDocIdForFile(file);
        } else {
            file = getFileForDocId(docId);
        }

        final String id = mIdObfuscator.obfuscateId(OBFUSCATOR_KEY, docId);

        int flags = 0;

        // Flags depend only on whether the provider can write the entry; a read-only entry gets 0.
        if (file.canWrite()) {
            if (file.isDirectory()) {
                // supports create and delete
                flags = 12;
            } else {
                // supports write and delete
                flags = 6;
            }
        }

        String displayName = file.getName();
        final String mimeType = getTypeForFile(file);

        // remove file extension from name (e.g. File.jpg -> File, image.jpg -> image
        displayName = FileHelpers.removeExtension(displayName);

        final MatrixCursor.RowBuilder row = result.newRow();
        row.add("document_id", id);
        row.add("_display_name", displayName);
        // _size is File.length(), which is meaningful only for plain files.
        row.add("_size", file.length());
        row.add("mime_type", mimeType);
        row.add("flags", flags);

        // ignore invalid column
        long lastModified = file.lastModified();
        // 31,536,000,000 ms is 365 days after the epoch; times at or below it, including the 0
        // that File.lastModified returns when no time is available, leave last_modified unset.
        if (lastModified > 31536000000L) {
            row.add("last_modified", lastModified);
        }
    }

    /**
     * Return projection that he caller is requesting
     * @param projection
     * @return
     */
    private String[] resolveRootProjection(String[] projection) {
        // A null projection selects every default root column.
        return projection != null ? projection : DEFAULT_ROOT_PROJECTION;
    }

    /**
     * Return projection that he caller is requesting
     * @param projection
     * @return
     */
    private String[] resolveDocumentProjection(String[] projection) {
        // A null projection selects every default document column.
        return projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION;
    }
    /**
     * Return a "document id" (or docId) given a file
     *
     * The docId has the form root:<path of the file relative to the root folder>
     *
     * @param file file object
     * @return document id name
     */
    private String getDocIdForFile(File file){
        // The file must lie under mRoot: its relative path is cut out by the root path's length,
        // plus one for the separator unless the root path already ends in '/'. mRoot/pkg/a.txt
        // gives "root:pkg/a.txt", and mRoot itself gives "root:".
        String path = file.getAbsolutePath();
        String rootPath = mRoot.getPath();

        String rootId = rootPath.equals(path) ? "" : (rootPath.endsWith("/") ? path.substring(rootPath.length()) :
                path.substring(rootPath.length() + 1));

        return "root" + ':' + rootId;
    }

    /**
     * Return File object, given a "document id" of the form root:<relative path>
     *
     * @param docId unobfuscated docId of a file or folder
     * @return File reference
     */
    private File getFileForDocId(String docId) throws FileNotFoundException {
        // Searching from index 1 means a ':' in the first character is not taken as the separator;
        // everything after the found ':' is the path relative to mRoot. "root:pkg/a.txt" resolves
        // to mRoot/pkg/a.txt, while "root:../x" resolves outside and throws SecurityException.
        int index = docId.indexOf(':', 1);
        if (index < 0) {
            Timber.d("splitIndex < 0");
            throw new FileNotFoundException("Missing root for " + docId);
        } else {
            final File target = new File(mRoot, docId.substring(index + 1));
            try {
                if (!isWithinFolder(mRoot, target)) {
                    throw new SecurityException("Resolved path jumped beyond configured root");
                }
            } catch (IOException e) {
                throw new FileNotFoundException("Failed to resolve canonical path for " + docId);
            }
            // Existence is required, so this cannot resolve an id for a file that has yet to be
            // created.
            if (!target.exists()) {
                Timber.d("!target.exists()");
                throw new FileNotFoundException("Missing file for " + docId + " at " + target);
            }
            return target;
        }
    }

    /**
     * Looks up .../document/xyz/command?command=<command>
     * @param uri
     * @return command
     */

    private String getCommandQuery(Uri uri){
        // Uri.getQueryParameter returns null when the parameter is absent and throws
        // UnsupportedOperationException for opaque uris, so despite the "" default the result may
        // be null; callers test it with TextUtils.isEmpty or Strings.nullToEmpty. The other
        // single-parameter getters below behave the same way.
        String command = "";

        try {
            command = uri.getQueryParameter("command");
        }catch(NullPointerException | UnsupportedOperationException e){
        }

        return command;
    }

    /**
     * Looks up .../document/xyz/command?command=create&mime_type=<mime type>
     * @param uri
     * @return mime_type
     */

    private String getMimeTypeQuery(Uri uri){
        String mimeType = "";

        try {
            mimeType = uri.getQueryParameter("mime_type");
        }catch(NullPointerException | UnsupportedOperationException e){
        }

        return mimeType;
    }

    /**
     * Looks up .../document/xyz/command?command=create&display_name=MyFile.txt
     * @param uri
     * @return display name
     */

    private String getDisplayNameQuery(Uri uri){
        String displayName = "";

        try {
            displayName = uri.getQueryParameter("display_name");
        }catch(NullPointerException | UnsupportedOperationException e){
        }

        return displayName;
    }

    /**
     * Looks up .../document/xyz/command?command=write&AssetTags=<tags>
     * @param uri
     * @return String of metadata
     */
    private String getMetadataQuery(Uri uri){
        String metadata = "";

        try {
            // Values arrive already decoded by getQueryParameter, so commandWrite receives the tag
            // text ready to embed.
            metadata = uri.getQueryParameter("AssetTags");
        }catch(NullPointerException | UnsupportedOperationException e){
        }

        return metadata;
    }

    /**
     * Looks up .../event/command?event_name=name&event_value=value
     * @param uri
     * @return event name
     */
    private String getEventNameQuery(Uri uri){
        String eventName = "";

        try {
            eventName = uri.getQueryParameter("event_name");
        }catch(NullPointerException | UnsupportedOperationException e){
        }

        return eventName;
    }

    /**
     * Looks up .../event/command?event_name=name&event_value=value
     * @param uri
     * @return event value
     */
    private String getEventValueQuery(Uri uri){
        String eventValue = "";

        try {
            eventValue = uri.getQueryParameter("event_value");
        }catch(NullPointerException | UnsupportedOperationException e){
        }

        return eventValue;
    }

    /**
     * Looks up .../telemetry/command?telemetry_name=name&telemetry_value=value&telemetry_quality=quality&telemetry_timestamp=timestamp
     * @param uri
     * @return String of telemetry details
     */
    private String[] getTelemetryQuery(Uri uri){
        String[] telemetry = new String[4];

        try {
            // nullToEmpty makes every slot non-null, so the telemetry commands can compare with ""
            // directly; after an exception all four slots are reset to "".
            telemetry[TELEMETRY_NAME_INDEX] = Strings.nullToEmpty(uri.getQueryParameter("telemetry_name"));
            telemetry[TELEMETRY_VALUE_INDEX] = Strings.nullToEmpty(uri.getQueryParameter("telemetry_value"));
            telemetry[TELEMETRY_QUALITY_INDEX] = Strings.nullToEmpty(uri.getQueryParameter("telemetry_quality"));
            telemetry[TELEMETRY_TIMESTAMP_INDEX] = Strings.nullToEmpty(uri.getQueryParameter("telemetry_timestamp"));
        }catch(NullPointerException | UnsupportedOperationException e){
            telemetry[TELEMETRY_NAME_INDEX] = "";
            telemetry[TELEMETRY_VALUE_INDEX] = "";
            telemetry[TELEMETRY_QUALITY_INDEX] = "";
            telemetry[TELEMETRY_TIMESTAMP_INDEX] = "";
        }

        return telemetry;
    }

    /**
     * gets the roodId from the uri
     * @param uri url like .../root/xyz
     * @return this xyz piece, the rootId of the folder to create
     */

    private String getRootId(Uri uri){
        // path should have a length of 2 ("root" plus rootId)
        List<String> paths = uri.getPathSegments();
        // Needs at least two segments with "root" first; segments after the second are ignored, so
        // root/pkg/extra also yields pkg.
        if (paths.size() < 2) {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }

        // ensure that it is root
        if (!"root".equals(paths.get(0))) {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }

        // return the rootId
        return paths.get(1);
    }

    /**
     * builds a URI like .../root/<callingPackageAsPath>
     * @param callingPackageAsPath string that represents package name as path
     * @return Uri
     */
    private Uri buildRootUri(String callingPackageAsPath) {
        // Uri.Builder.appendPath encodes the segment, so a package path containing '/' stays one
        // segment and getRootId reads it back whole.
        return HoneywellOIProviderContract.getContentUri()
                .buildUpon()
                .appendPath("root")
                .appendPath(callingPackageAsPath)
                .build();
    }

    private void enforceCaller(Context context, String unobfuscatedId) throws IllegalArgumentException{

        if(TextUtils.isEmpty(unobfuscatedId)){
            throw new IllegalArgumentException("docId cannot be null");
        }

        // just pass 2nd part of the doc id, which contains the package
        String assetPath = unobfuscatedId.substring(unobfuscatedId.indexOf(':',1) + 1);

        // The asset path is the text after the first ':' found from index 1, or the whole id when
        // there is none, because indexOf gives -1 and substring then starts at 0; "root:pkg/a.txt"
        // is checked as pkg/a.txt.
        enforceCaller(context, unobfuscatedId, assetPath);
    }

    private void enforceCaller(Context context, String unobfuscatedId, String assetPath) throws IllegalArgumentException{
        if(TextUtils.isEmpty(assetPath)){
            throw new IllegalArgumentException("path cannot be null");
        }

        // the calling package is kept per call, as binder calls run concurrently
        final String callingPackage = getPackageNameForCallingPid(context);

        if(TextUtils.isEmpty(callingPackage)){
            throw new IllegalArgumentException("calling pid has no packages");
        }

        final String callingPackageAsPath = ClassHelpers.convertClassNameToResourcePath(callingPackage);

        try {
            // The target must be the caller's folder or inside it after canonicalization: with
            // caller pkg, pkg/sub/a.txt passes, while other/a.txt and pkg/../other are refused.
            if(!isWithinFolder(new File(mRoot, callingPackageAsPath), new File(mRoot, assetPath))) {
                throw new IllegalArgumentException(unobfuscatedId + " not calling package");
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + unobfuscatedId);
        }
    }

    private static boolean isWithinFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        // The separator is appended before the prefix test so a sibling such as /r/pkg2 is not
        // taken as inside /r/pkg; the folder itself counts as inside.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private boolean hasOiProviderPermission(final Context context, final String callingPackage){
        final PackageManager pm = context.getPackageManager();
        int r, w;

        final String READ_SS_CLIENT_PERMISSION = "com.honeywell.tools.ssclient" + ".permission.READ_OI_PROVIDER";
        final String WRITE_SS_CLIENT_PERMISSION = "com.honeywell.tools.ssclient" + ".permission.WRITE_OI_PROVIDER";

        r = pm.checkPermission(READ_SS_CLIENT_PERMISSION, callingPackage);
        w = pm.checkPermission(WRITE_SS_CLIENT_PERMISSION, callingPackage);


        // Either the read or the write permission is enough for a true result.
        return (r == PackageManager.PERMISSION_GRANTED || w == PackageManager.PERMISSION_GRANTED);
     }

    /**
     * validate uri that was passed is for our provider
     * @param uri
     * @throws SecurityException
     */
    private void validateIncomingUri_2(Uri uri) throws SecurityException {
        String authority = uri.getAuthority();
        // A uri with a null authority also fails, because equals(null) is false.
        if(!matchesOurAuthorities_2(authority)){
            throw new SecurityException( "The authority of the uri " + uri + " does not match the one of the contentProvider: "
                    + mAuthority);
        }
    }

    /**
     * Could have multiple authorities in a Honeywell OI Provider, but this only has
     * one, as opposed to a URI matcher.
     *
     * @param authority authority from the url
     * @return result of whether uri matches authority
     */
    private boolean matchesOurAuthorities_2(String authority) {
        // Before attachInfo stores the authority, every uri is treated as foreign.
        if (mAuthority != null) {
            return mAuthority.equals(authority);
        }
        return false;
    }

    /**
     * add uri to the outstanding uri list
     * @param uri that we are adding to keep track of
     */
    private void addToList(Uri uri){
        synchronized (mOutstandingUriListSyncObject) {
            // Each call appends a new tracker stamped with the current elapsed realtime, even for
            // a uri already present; lookups then see the oldest matching entry.
            UriTracker uriToTrack = new UriTracker(uri);
            mOutstandingUriList.add(uriToTrack);
        }
    }

    /**
     * remove uri from the outstanding uri list
     * @param uri that we are removong
     */
    private void removeFromList(Uri uri){
        synchronized (mOutstandingUriListSyncObject) {
            for(UriTracker uriTracker: mOutstandingUriList){
                if(uri.compareTo(uriTracker.mUriToTrack) == 0){
                    // Only the first match is removed, and the loop stops right after, which
                    // avoids the ConcurrentModificationException that continuing a for-each over a
                    // modified ArrayList would raise.
                    mOutstandingUriList.remove(uriTracker);
                    break;
                }
            }
        }
    }

    /**
     * Is uri in list
     * @param uri   uri to find
     * @return  true if uri in list, false otherwise
     */
    private boolean isOnListInternal(Uri uri){
        boolean result = false;
        synchronized(mOutstandingUriListSyncObject) {
            for(UriTracker uriTracker: mOutstandingUriList){
                // Uri.compareTo compares the string forms, so two uris match exactly when their
                // full text is equal, query string included.
                if(uri.compareTo(uriTracker.mUriToTrack) == 0){
                    result = true;
                    break;
                }
            }

        }
        return result;
    }

    /**
     * Is uri in list, then return the uri that is in the list
     * @param uri   uri to find
     * @return  uri on list or Uri.EMPTY
     */
    private Uri isOnList(Uri uri){
        Uri result = Uri.EMPTY;
        synchronized(mOutstandingUriListSyncObject) {
            for(UriTracker uriTracker: mOutstandingUriList){
                if(uri.compareTo(uriTracker.mUriToTrack) == 0){
                    // The tracked instance is returned so callers can hand back the very uri
                    // object being tracked.
                    result = uriTracker.mUriToTrack;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Has uri timed out
     * @param uri   uri to check
     * @return TRUE if has timed out, FALSE if has not timed out, DEFAULT if uri was not found
     */
    private TriState hasTimedOut(Uri uri){
        synchronized(mOutstandingUriListSyncObject) {
            for(UriTracker uriTracker: mOutstandingUriList) {
                if (uri.compareTo(uriTracker.mUriToTrack) == 0) {
                    // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes
                    // cannot stretch or shorten a uri's life; only the first matching tracker is
                    // judged.
                    long timeInterval = SystemClock.elapsedRealtime() - uriTracker.mTimestamp;
                    Timber.d("timeInterval %d", timeInterval);
                    if (timeInterval > URI_TIMEOUT) {
                        return TriState.True;
                    } else {
                        return TriState.False;
                    }
                }
            }
            return TriState.Default;
        }
    }

    /**
     * Remove timed out uris periodically
     */
    private void removeTimedOutUris(){
        synchronized (mOutstandingUriListSyncObject) {

            // Stale uris are collected first and removed afterwards, since removing during the
            // iteration would fail; the synchronized blocks in hasTimedOut and removeFromList
            // re-enter the lock already held here.
            List<Uri> uriRemoveList = new ArrayList<>();

            for (UriTracker uriTracker: mOutstandingUriList) {
                TriState timedOut = hasTimedOut(uriTracker.mUriToTrack);
                if (timedOut == TriState.True) {
                    uriRemoveList.add(uriTracker.mUriToTrack);
                }
            }

            if(uriRemoveList.size() > 0) {
                for (Uri uri : uriRemoveList) {
                    // Duplicates of one uri each appear in the collected list, so every stale copy
                    // is removed, one per call.
                    removeFromList(uri);
                }
            }
        }
    }


    /**
     * simple struct/class for keeping track of Uris and when they were created
     */
    class UriTracker{
        Uri         mUriToTrack;
        long        mTimestamp;

        UriTracker(Uri uriToTrack) {
            // Stamped at creation; the 5,000 ms window in hasTimedOut is measured from this value.
            mTimestamp = SystemClock.elapsedRealtime();
            mUriToTrack = uriToTrack;
        }
    }

    @SuppressLint("HandlerLeak")
    class TimeoutHandler extends Handler {
        private final int MSG_REMOVE_TIMED_OUT_URI = 0;

        void sendStartUriTimeout() {
            // Posted once from onCreate; the first sweep runs as soon as the Looper reaches the
            // message.
            sendEmptyMessage(MSG_REMOVE_TIMED_OUT_URI);
        }

        @Override
        public void handleMessage(Message msg){
            switch(msg.what) {

                case MSG_REMOVE_TIMED_OUT_URI:
                    // Each sweep schedules the next one five minutes later, so the cleanup keeps
                    // itself going for the life of the Looper; a stale uri may stay listed for up
                    // to about five minutes after expiring, though openDocument rejects it
                    // meanwhile.
                    removeTimedOutUris();
                    // 5 minutes
                    sendEmptyMessageDelayed(MSG_REMOVE_TIMED_OUT_URI, TimeUnit.MINUTES.toMillis(5L));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Decimal units multiply by powers of 1000 and binary units by powers of 1024, so 10 MEGABYTES
     * is 10,000,000 bytes while 10 MEBIBYTES would be 10,485,760. The multiplication is plain long
     * arithmetic and wraps silently past Long.MAX_VALUE.
     */
    private enum DataUnit {
        KILOBYTES {
            public long toBytes(long v) {
                return v * 1000;
            }
        },
        MEGABYTES {
            public long toBytes(long v) {
                return v * 1000 * 1000;
            }
        },
        GIGABYTES {
            public long toBytes(long v) {
                return v * 1000 * 1000 * 1000;
            }
        },
        KIBIBYTES {
            public long toBytes(long v) {
                return v * 1024;
            }
        },
        MEBIBYTES {
            public long toBytes(long v) {
                return v * 1024 * 1024;
            }
        },
        GIBIBYTES {
            public long toBytes(long v) {
                return v * 1024 * 1024 * 1024;
            }
        };

        /**
         * Every constant overrides this; the base body runs only for a constant added without its
         * own override.
         */
        public long toBytes(long v) {
            throw new AbstractMethodError();
        }
    }

}
