package com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.honeywell.sentience.androidlogging.AndroidLogger;
import com.honeywell.sentience.cloud.platform.InMemoryKeyStore;
import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.typeadapters.RuntimeTypeAdapterFactory;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.cloudkeys.CloudKeysUtils;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.NotificationController;
import com.honeywell.tools.ssclient.opintel.helpers.OSAbstractors;
import com.honeywell.tools.ssclient.opintel.interfaces.ICloudIds;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.tenant.TenantSettings;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;

import java.io.File;
import java.util.UUID;

import org.bouncycastle.util.encoders.Base64;

import timber.log.Timber;

/**
 * Registers the device from a parsed onboarding file (the JSON that OnboardConfigHandler makes): a
 * new device key is made and onboarded with the device-management API under the file's token and
 * tenant; on success the key, the registration file and the tenant are stored for the cloud
 * connection. Either way the onboarding file is consumed, and the configuration and tenant
 * settings work that onboarding held back is queued.
 */
public final class RegProvisionHandler implements IConstants, ICloudIds {
    private static RegProvisionHandler INSTANCE;

    private RegProvisionHandler() {
    }

    public static synchronized RegProvisionHandler get(final Context context) {
        if (INSTANCE == null) {
            INSTANCE = new RegProvisionHandler();
        }
        return INSTANCE;
    }

    public synchronized void start(final Context context, final String onboardJson) {
        final SSClientApp app = (SSClientApp) context.getApplicationContext();
        final OpIntelAppSettings appSettings = app.getApplicationComponent().provideOpIntelAppSettings();
        final TenantSettings tenantSettings = app.getApplicationComponent().provideTenantSettings();
        final NotificationController notificationController = app.getApplicationComponent().provideNotificationController();
        try {
            final OnboardConfigDataBase data = parse(onboardJson);

            // Version 1 files carry no tenant: the device onboards into the tenant already set
            String tenantId = data.getTenantId();
            String tenantUrl = data.getTenantUrl();
            String tenantPublicKey = data.getTenantPublicKey();
            String tenantApiKey = data.getApiKey();
            if (TextUtils.isEmpty(tenantId)) {
                tenantId = tenantSettings.getTenantId();
                tenantUrl = tenantSettings.getTenantApiUrl();
                tenantPublicKey = tenantSettings.getTenantPublicKey();
                tenantApiKey = tenantSettings.getTenantApiKey();
            }

            final InMemoryKeyStore keyStore = new InMemoryKeyStore(new AndroidLogger());
            final String publicKey = keyStore.GetPublicKeyAsString();
            final String privateKey = Base64.toBase64String(keyStore.ExportPrivateKey());
            final String systemId = Build.MODEL + "_" + OSAbstractors.getSerialNumber();
            final String ownershipCode = UUID.randomUUID().toString();

            final Bundle bundle = new Bundle();
            bundle.putString("tenantapiurl", tenantUrl);
            bundle.putString("tenantpublickey", tenantPublicKey);
            bundle.putString("tenantapikey", tenantApiKey);
            bundle.putString("tenantidkey", tenantId);
            bundle.putString("jwtoken", data.getUserJWTToken());
            bundle.putString("tokenid", data.getTokenId());
            bundle.putString("qrcodehash", data.getTokenHash());
            bundle.putString("systemid", systemId);
            bundle.putString("publickey", publicKey);
            bundle.putString("ownershipcode", ownershipCode);

            final Pair<Boolean, Pair<String, Pair<String, String>>> result =
                    HoneywellSinapsApi.getInstance().sentienceOnboard(bundle);
            Timber.i("onboarding result %b %s", result.first, result.second.second.first);

            if (result.first) {
                final CloudKeysUtils cloudKeysUtils = new CloudKeysUtils(context);
                cloudKeysUtils.secureFolderMkdirs();
                if (TextUtils.isEmpty(cloudKeysUtils.putPrivateKeyToSecureLocation(privateKey))
                        || !cloudKeysUtils.writeRegistrationFile(systemId, publicKey, ownershipCode)) {
                    Timber.e("storing the device keys failed");
                }
                tenantSettings.putTenantId(tenantId);
                tenantSettings.putTenantApiUrl(tenantUrl);
                tenantSettings.putTenantPublicKey(tenantPublicKey);
                tenantSettings.putTenantApiKey(tenantApiKey);
                tenantSettings.putTenantCloudId(SENTIENCE_CLOUD_ID);
            }
            notificationController.cancel(NotificationController.NotificationChannels.EnrollmentChannel, false);
            notificationController.showAutoCancelNotification(result.second.first,
                    NotificationController.NotificationChannels.EnrollmentChannel, true);
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            // the onboarding file is used once, whatever the outcome
            new File(context.getFilesDir(), OnboardConfigHandler.STORAGE_FILE).delete();
            appSettings.putOnboardingInProgress(false);
            final OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();
            workerFactory.makeOneTimeWorkRequestWithAppend(context, OpIntelWorkerTypes.OPINTEL_CONFIGURATION);
            workerFactory.makeOneTimeWorkRequest(context, OpIntelWorkerTypes.TENANT_SETTINGS);
        }
    }

    private static OnboardConfigDataBase parse(final String onboardJson) throws JsonParseException {
        final RuntimeTypeAdapterFactory<OnboardConfigDataBase> adapter = RuntimeTypeAdapterFactory
                .of(OnboardConfigDataBase.class)
                .registerSubtype(OnboardConfigDataV1.class)
                .registerSubtype(OnboardConfigDataV2.class);
        final Gson gson = new GsonBuilder().registerTypeAdapterFactory(adapter).create();
        return gson.fromJson(onboardJson, OnboardConfigDataBase.class);
    }
}
