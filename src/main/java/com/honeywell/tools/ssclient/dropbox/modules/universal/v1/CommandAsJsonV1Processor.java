/*
 * Base class for processors of V1 JSON commands. It persists changes to the parsed command back
 * through updateCommand and checks signed download URLs for age. It also keeps a bounded log of
 * software-update events in the troubleshooting settings. Each event is stored as JSON under
 * "softwareUpdateEvent_" plus the request id. Before each write, the oldest entry is pruned once
 * more than 15 exist.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal.v1;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.honeywell.tools.ssclient.Logger;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.modules.universal.CommandAsJsonProcessor;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public abstract class CommandAsJsonV1Processor extends CommandAsJsonProcessor {
    private static final String TAG = "CommandAsJsonV1Processor";
    /**
     * Parsed command; it must be set before saveFilename or saveAssetNewVersion run, since both
     * dereference it.
     */
    protected CommandAsJsonV1 mCommandAsJsonV1;
    private HashMap<String, String> mSoftwareUpdateInfo;
    /**
     * Static, so it is shared by every processor instance; it is reassigned to the same prefix on
     * each prune.
     */
    private static String mSoftwareUpdateKey;
    private final TroubleshootSettings mTroubleshootSettings;
    private final SharedPreferences mPreferences;

    public CommandAsJsonV1Processor(Context context, Commands command, CommandStatus commandStatus,
                                    String storagePath) {
        super(context, command, commandStatus, storagePath);
        mTroubleshootSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideTroubleshootSettings();
        mPreferences = mContext.getApplicationContext().getSharedPreferences("troubleshooting",
                Context.MODE_PRIVATE);
    }

    /**
     * Updates one field, then re-serializes and stores the whole command, so a later restart sees
     * the saved asset filename.
     */
    protected void saveFilename(String filename) {
        mCommandAsJsonV1.setAssetFilename(filename);
        updateCommand(new Gson().toJson(mCommandAsJsonV1));
    }

    protected void saveAssetNewVersion(String newVersion) {
        mCommandAsJsonV1.setAssetNewVersion(newVersion);
        updateCommand(new Gson().toJson(mCommandAsJsonV1));
    }

    /**
     * Treats a URL as expired one hour after its X-Amz-Date value, ignoring X-Amz-Expires. For
     * example, a date of 10:00 UTC checked at 11:00:01 returns true. The URL must contain
     * "X-Amz-Date=", or indexing splitDate[1] throws.
     */
    protected boolean isUrlExpired(String url) {
        String[] splitDate = url.split("X-Amz-Date=");
        String urlDate = splitDate[1].split("&X-Amz-Expires=")[0];
        long urlDateMillis = TimestampHelpers.UtcToMillis(urlDate);
        long currentDateMillis = System.currentTimeMillis();

        long urlDateMillis2 = urlDateMillis + TimeUnit.HOURS.toMillis(1);

        return urlDateMillis2 < currentDateMillis;
    }

    /**
     * Empty or null fields become "", except epoch, which falls back to the current time in
     * milliseconds. The event is stored under the current request id, so a second call for the
     * same request overwrites the first.
     */
    protected void softwareUpdateData(String cmdModule, String cmdStatus, String fileName, String epoch, String remarks) {
        if (!TextUtils.isEmpty(cmdModule)) {
        } else {
            Timber.d("CommandModule is not available");
            cmdModule = "";
        }
        if (!TextUtils.isEmpty(cmdStatus)) {
        } else {
            Timber.d("CommandStatus is not available");
            cmdStatus = "";
        }
        if (!TextUtils.isEmpty(fileName)) {
        } else {
            Timber.d("FileName is not available");
            fileName = "";
        }
        if (!TextUtils.isEmpty(epoch)) {
        } else {
            Timber.d("Epoch is not available");
            epoch = String.valueOf(System.currentTimeMillis());
        }

        if (!TextUtils.isEmpty(remarks)) {
        } else {
            Timber.d("Remarks is not available");
            remarks = "";
        }

        mSoftwareUpdateInfo = new HashMap<>();
        mSoftwareUpdateInfo.put("CommandModule", cmdModule);
        mSoftwareUpdateInfo.put("CommandStatus", cmdStatus);
        mSoftwareUpdateInfo.put("FileName", fileName);
        mSoftwareUpdateInfo.put("Epoch", epoch);
        mSoftwareUpdateInfo.put("Remarks", remarks);

        String json = "";

        // If serialization throws, json stays "" and that empty string is still stored under the
        // event key.
        try {
            json = new Gson().toJson(mSoftwareUpdateInfo);
        } catch (RuntimeException e) {
            Timber.e(e);
        }

        // save in Prefs
        softwareUpdateEvent();
        mTroubleshootSettings.put("softwareUpdateEvent_" + mRequestId, json);
    }

    /**
     * Convenience form that stamps the event with the current time.
     */
    protected void softwareUpdateData(String cmdModule, String cmdStatus, String fileName, String remarks) {
        String epoch = String.valueOf(System.currentTimeMillis());
        softwareUpdateData(cmdModule, cmdStatus, fileName, epoch, remarks);
    }

    /**
     * Collects every settings key containing the prefix, together with its stored Epoch, and
     * removes the entry with the smallest epoch when more than 15 are found. Only one entry is
     * removed per call.
     */
    private void softwareUpdateEvent() {
        Map<String, ?> all = mTroubleshootSettings.getAll();

        HashMap<String, String> softwareUpdateMap = new HashMap<>();
        mSoftwareUpdateKey = "softwareUpdateEvent_";
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String softwareUpdate = entry.getKey();
            if (softwareUpdate.contains(mSoftwareUpdateKey)) {
                String strValue = mTroubleshootSettings.getStringEvent(softwareUpdate, "");
                try {
                    JSONObject jso = new JSONObject(strValue);
                    softwareUpdateMap.put(softwareUpdate, jso.getString("Epoch"));
                } catch (JSONException e) {
                    Logger.d(TAG, "Exception - " + e);
                    // An entry that is not JSON with an Epoch field aborts the whole update, so
                    // the caller's put never runs.
                    throw new RuntimeException(e);
                }
            }
        }

        if (softwareUpdateMap.size() > 15) {
            List<Map.Entry<String, String>> sortedList = new ArrayList<>(softwareUpdateMap.entrySet());
            // Epochs are compared as strings; for equal-length millisecond values such as 13-digit
            // ones, this matches numeric order.
            sortedList.sort(Map.Entry.comparingByValue());
            // delete the first object in the map
            Map<String, String> sortedMap = new LinkedHashMap<>();
            for (Map.Entry<String, String> item : sortedList) {
                sortedMap.put(item.getKey(), item.getValue());
            }

            // The loop stops after the first entry of the sorted map, which is the oldest event.
            for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
                mTroubleshootSettings.remove(entry.getKey());
                break;
            }
        }
    }
}
