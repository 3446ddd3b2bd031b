/*
 * Fetches tenant information through the Sinaps API and turns the JSON into a TenantInformation
 * with a custom Gson deserializer. Its licenseInfo object is stored in an app file and in a
 * secure-location file. updateTenantInformationNow wraps the fetch between setup and teardown.
 * setup checks for cloud keys and network and sends vetted apps KEY_OPEN_FOR_BUSINESS false;
 * teardown sends true and also flags the local provider open. Results come back as a Pair of a
 * TenantInformationUpdateStatus code and the parsed information, null when the API's first value
 * is not 98282.
 */
package com.honeywell.tools.ssclient.opintel.tenant;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.helpers.VettedAppsIntentBroadcaster;
import com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider.HoneywellOIProvider;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.cloudkeys.CloudKeysUtils;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.TenantInformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

import timber.log.Timber;

public final class TenantInformationUpdater implements IConstants
{
    /**
     * Static, so every instance shares it; it guards only updateTenantInformation, not setup or
     * teardown.
     */
    private static final Object UPDATE_TENANT_INFORMATION_LOCK = new Object();
    private static final boolean DBG = false;
    /**
     * Top-level key in the tenant response whose JSON object saveLicenceInfo writes to the licence
     * files.
     */
    private static final String LICENSE_INFO_KEY = "licenseInfo";

    /**
     * Runs setup, update and teardown in that order. The update runs whatever setup returns, and
     * teardown runs even if the update throws.
     */
    public Pair<Integer, TenantInformation> updateTenantInformationNow(final Context context,
                                                                       final Bundle tenantSettingsBundle) {
        setup(context);
        final Pair<Integer, TenantInformation> integerTenantInformationPair;
        try {
            integerTenantInformationPair = updateTenantInformation(context, tenantSettingsBundle);
        } finally {
            teardown(context);
        }
        // If updateTenantInformation throws, teardown still runs and the exception propagates, so
        // nothing is returned.
        return integerTenantInformationPair;
    }

    /**
     * Makes one blocking API call while holding the static lock, so concurrent callers queue here.
     * A first value of 98282 gives SUCCESS or FATAL, depending on whether the parsed detail is
     * initialized. A null first value gives INVALID_RESPONSE, and any other value gives RETRY with
     * null information.
     */
    public Pair<Integer, TenantInformation> updateTenantInformation(final Context context,
                                                                    final Bundle tenantSettingsBundle) {
        synchronized (UPDATE_TENANT_INFORMATION_LOCK) {
            @TenantInformationUpdateStatus final int tenantInformationUpdateStatus;
            final TenantInformation tenantInformation;

            // Raw Pair, so its parts are cast below: first to Integer, and second to JSONObject on
            // the 98282 path.
            Pair tenantInformationResponse = HoneywellSinapsApi.getInstance().getTenantInformation(tenantSettingsBundle);

            // Calling equals on the constant tolerates a null first value, which then takes this
            // branch instead of throwing.
            if (!Integer.valueOf(98282).equals(tenantInformationResponse.first)) {

                // a missing result is an invalid response, anything else is retried
                if (getTenantInformationApiStatus((Integer) tenantInformationResponse.first) == TenantInformationApiStatus.NULL) {
                    tenantInformationUpdateStatus = TenantInformationUpdateStatus.INVALID_RESPONSE;
                } else {
                    tenantInformationUpdateStatus = TenantInformationUpdateStatus.RETRY;
                }

                tenantInformation = null;

            } else {
                tenantInformation = makeTenantInformation((JSONObject) tenantInformationResponse.second);
                // Licence data is saved before the detail check, so a FATAL result still writes
                // licenseInfo.
                saveLicenceInfo(context, (JSONObject) tenantInformationResponse.second);

                if (!tenantInformation.getTenantInformationDetail().isInitialized()) {
                    Timber.i("!isInitialized()");
                    tenantInformationUpdateStatus = TenantInformationUpdateStatus.FATAL;
                } else {
                    tenantInformationUpdateStatus = TenantInformationUpdateStatus.SUCCESS;
                }
            }
            return new Pair<>(tenantInformationUpdateStatus, tenantInformation);
        }
    }

    @TenantInformationApiStatus
    private int getTenantInformationApiStatus(Integer getTenantInformationResult) {
        if (getTenantInformationResult == null) {
            return TenantInformationApiStatus.NULL;
        }
        return TenantInformationApiStatus.RETRY;
    }

    /**
     * Round-trips the org.json object to a string and feeds it to Gson with TenantInformation's
     * own deserializer. Any RuntimeException, including a null jsonObject failing on toString, is
     * logged and replaced by a default-constructed TenantInformation.
     */
    private TenantInformation makeTenantInformation(final JSONObject jsonObject) {
        try {
            final Gson gson;

            gson = new GsonBuilder()
                .registerTypeAdapter(TenantInformation.class, new TenantInformation.TenantInformationDeserializer())
                .create();

            return gson.fromJson(jsonObject.toString(), TenantInformation.class);
        } catch (RuntimeException e) {
            Timber.e(e);
            return new TenantInformation();
        }
    }

    /**
     * Returns NO_KEYS when the secure key files are missing and NO_NETWORK when the connectivity
     * bus reports no network; both return without broadcasting. Otherwise it returns SUCCESS after
     * the broadcast. The application context must be an SSClientApp, or the cast throws
     * ClassCastException.
     */
    public int setup(final Context context)
    {
        Timber.i("setup");
        final int status;

        final CloudKeysUtils cloudKeysUtils = new CloudKeysUtils(context);

        if (!cloudKeysUtils.secureFilesExistsInSecureFolder())
        {
            status = TenantInformationUpdateStatus.NO_KEYS;
        }
        else 
        {
            final SSClientApp mApplication;

            mApplication = (SSClientApp) context.getApplicationContext();

            if (!mApplication.getApplicationComponent().provideConnectivityManagerBus().isNetworkAvailable())
            {
                status = TenantInformationUpdateStatus.NO_NETWORK;
            }
            else 
            {
                // broadcast closed for business
                new VettedAppsIntentBroadcaster(context).broadcastIntentToAllVettedApps("com.honeywell.tools.ssclient.action.EXT_COMMAND",
                                                                                        "com.honeywell.tools.ssclient.extra.KEY_OPEN_FOR_BUSINESS",
                                                                                        false);
                final ContentResolver resolver = context.getContentResolver();

                // The client is acquired by the provider's authority and closed at once, with no
                // calls made on it.
                final ContentProviderClient contentProviderClient = resolver.acquireContentProviderClient("com.honeywell.tools.ssclient.HoneywellOIProvider");

                contentProviderClient.close();

                status = TenantInformationUpdateStatus.SUCCESS;
            }
        }

        return status;
    }

    /**
     * updateTenantInformationNow calls this whatever setup returned, so vetted apps receive true
     * even when setup broadcast nothing.
     */
    public void teardown(final Context context)
    {
        Timber.i("teardown");
        final VettedAppsIntentBroadcaster vettedAppsIntentBroadcaster;

        vettedAppsIntentBroadcaster = new VettedAppsIntentBroadcaster(context);

        // broadcast open for business
        vettedAppsIntentBroadcaster.broadcastIntentToAllVettedApps("com.honeywell.tools.ssclient.action.EXT_COMMAND",
                                                                   "com.honeywell.tools.ssclient.extra.KEY_OPEN_FOR_BUSINESS",
                                                                   true);

        final ContentResolver resolver = context.getContentResolver();

        final ContentProviderClient contentProviderClient = resolver.acquireContentProviderClient("com.honeywell.tools.ssclient.HoneywellOIProvider");

        // getLocalContentProvider returns null when the provider runs in another process, hence
        // the null check.
        final HoneywellOIProvider oiProvider = ((HoneywellOIProvider) contentProviderClient.getLocalContentProvider());

        if (null != oiProvider)
        {
            oiProvider.setOpenForBusiness(true);
        }

        contentProviderClient.close();
    }

    /**
     * Copies the licenseInfo object into the app files dir and into a file under the secure path,
     * both named by the oi_subscription_file_name resource. Null arguments return at once. Any
     * exception is only logged, including the one raised when a missing licenseInfo key makes get
     * return null.
     */
    protected void saveLicenceInfo(Context context, JSONObject jsonObjectList) {

        if (jsonObjectList == null) return;
        if (context == null) return;

        try {

            // Reparses the org.json text with Gson so the licence object is serialized by Gson's
            // toString.
            JsonObject jsonObject = JsonParser.parseString(jsonObjectList.toString()).getAsJsonObject();
            // A JSON null licenseInfo leaves both files unchanged.
            if (jsonObject.get(LICENSE_INFO_KEY).isJsonNull())
                return;

            JsonElement jsonElement = jsonObject.getAsJsonObject(LICENSE_INFO_KEY);
            String fileName = context.getResources().getString(R.string.oi_subscription_file_name);
            String value = jsonElement.toString();

            File licInfoFile = new File(context.getFilesDir(), fileName);
            // The three calls together make the file readable by everyone and writable only by the
            // owner: write-for-all is cleared, then owner write is restored. writeLicenseData sets
            // the same bits when it creates a file.
            licInfoFile.setReadable(true, false);
            licInfoFile.setWritable(false, false);
            licInfoFile.setWritable(true, true);

            String securePath = context.getResources().getString(R.string.path_to_secure_location);
            File licInfoSecureFile = new File(securePath, fileName);

            // The secure copy is written when the app copy changed or the secure file is absent.
            // Example: if the app file already holds the same JSON, writeLicenseData returns
            // false, so the secure file is written only if it does not exist yet.
            if (writeLicenseData(licInfoFile, value) || !licInfoSecureFile.exists()){
                writeLicenseData(licInfoSecureFile, value);
            }

        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }


    /**
     * Returns true only when value was written, and false after a logged IOException. A missing
     * file is created with the permission bits below and then filled. An existing file is read
     * first; if its content already equals value, it is left alone and false is returned.
     */
    protected boolean writeLicenseData(File file, String value) {
        boolean dataUpdated = false;
        FileOutputStream outputStream = null;
        OutputStreamWriter streamWriter = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        FileInputStream inputStream = null;
        String temp = "";
        try {
            if (!file.exists()){
                final boolean isFileCreated = file.createNewFile();
                file.setReadable(true, false);
                file.setWritable(false, false);
                file.setWritable(true, true);
                Timber.i("%s file is created %b", file.getName(), isFileCreated);
            }else {
                inputStream = new FileInputStream(file);
                reader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(reader);
                StringBuilder fileData = new StringBuilder();
                String line;
                // readLine drops line terminators, so stored "a\nb" reads back as "ab" and
                // compares equal to a value of "ab".
                while ((line = bufferedReader.readLine()) != null) {
                    fileData.append(line);
                }

                temp = fileData.toString();
                if (temp != null && temp.equals(value)) {
                    Timber.i("File already exist at %s", file.getAbsoluteFile());
                    // The finally block still closes the read streams on this early return.
                    return dataUpdated;
                }
            }

            outputStream = new FileOutputStream(file);
            streamWriter = new OutputStreamWriter(outputStream);
            streamWriter.append(value);
            // Closing the writer flushes its buffered text into the file; dataUpdated is set only
            // after the closes succeed.
            streamWriter.close();
            Timber.i("Data update in %s", file.getPath());

            outputStream.flush();
            outputStream.close();
            dataUpdated = true;
        } catch (IOException e){
            Timber.e(e.getMessage());
        } finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e){
                    Timber.e(e.getMessage());
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Timber.e(e.getMessage());
                }
            }
            if (streamWriter != null) {
                try {
                    streamWriter.close();
                } catch (IOException e) {
                    Timber.e(e.getMessage());
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Timber.e(e.getMessage());
                }
            }
            if (bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (IOException e){
                    Timber.e(e.getMessage());
                }
            }
        }
        return dataUpdated;
    }

    /**
     * getTenantInformationApiStatus returns NULL or RETRY from this set; source retention leaves
     * only plain int constants at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TenantInformationApiStatus
    {
        int NULL = 0;
        int FATAL = 1;
        int RETRY = 2;
        int SUCCESS = 3;
    }
}
