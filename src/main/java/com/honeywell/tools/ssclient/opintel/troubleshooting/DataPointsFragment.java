/*
 * Shows a list of device data points described by an XML asset and lets the user refresh it or
 * email it. On resume or on refresh, a background thread parses the asset into mSections, which
 * holds section-header rows and key rows. For a key whose XML text is empty, the value is fetched
 * live through getData. That method routes each dotted name to the main system info, counter,
 * battery gauge or metadata sources. A copy of the rows is wrapped in a SimpleAdapter and posted
 * to the UI thread. processData and mailBody synchronize on the fragment, so a mail body is never
 * built while the rows are being rebuilt.
 */
package com.honeywell.tools.ssclient.opintel.troubleshooting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.databinding.FragmentDataPointsBinding;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.hsmcounters.HSMCountersObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.mainsysinfo.MainSysInfoObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IXMLMergeConstants;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

/**
 * The Fragment class is to run the dataPoints tests in background and update
 * the output to UI.
 */

public class DataPointsFragment extends Fragment implements IXMLMergeConstants {
    /**
     * Shared rows, rebuilt by parseXML. A section row has only a "section" entry, while a key row
     * has "value" (the key name) and "result" (its reading).
     */
    private final ArrayList<HashMap<String, String>> mSections = new ArrayList<>();
    private MainSysInfoObservable mMainSysInfoObservable;
    private FragmentDataPointsBinding mFragmentDataPointsBinding;
    private DataPointObservable mDataPointObservable;
    private ListAdapter mListAdapter;
    private Context mContext;
    /**
     * Asset file name; its Section and Key elements set the order and content of the list.
     */
    private static final String v5ONBOARD_ON_AGENT_UI_OPINTEL = "v5OnboardOpIntel_OnAgentUI.xml";
    private OpIntelAppSettings.DeviceType mDeviceType;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        setHasOptionsMenu(true);
        // The device type is read once here and passed to the metadata lookups in getData.
        mDeviceType = ((SSClientApp) getContext().getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings().getDeviceType();
        mFragmentDataPointsBinding = FragmentDataPointsBinding.inflate(inflater, container, false);
        mDataPointObservable = DataPointObservable.get(mContext);
        mMainSysInfoObservable = MainSysInfoObservable.get(mContext);
        return mFragmentDataPointsBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The UI-thread runnable in processData checks this for null, so a parse that finishes
        // after the view is gone does not touch it.
        mFragmentDataPointsBinding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Parsing and the file reads run off the main thread; every resume starts a fresh thread
        // and reloads all values.
        new Thread(new Runnable() {
            @Override
            public void run() {
                processData();
            }
        }).start();
    }

    /**
     * Builds a send intent whose text is the current rows from mailBody and whose subject is the
     * data point menu title, then shows a chooser. mailBody blocks while a processData run holds
     * the fragment's lock.
     */
    private void sendMail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.menu_datapoint));
        i.putExtra(Intent.EXTRA_TEXT, mailBody());
        startActivity(Intent.createChooser(i, "Send Email"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Refresh repeats the onResume work on a new thread; the mail action also runs on its own
        // thread.
        if (menuItem.getItemId() == R.id.action_refresh) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    processData();
                }
            }).start();
            return true;
        } else if (menuItem.getItemId() == R.id.action_gmail) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendMail();
                }
            }).start();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Synchronized so that two overlapping refresh threads cannot clear and fill mSections at the
     * same time.
     */
    private synchronized void processData() {
        parseAssetOpIntelFile();
        mailBody();
        final Activity activity = getActivity();
        // If the fragment is detached there is nowhere to show the rows, so the adapter is not
        // built; mSections still holds the fresh data.
        if (activity == null) {
            return;
        }
        // The adapter gets a copy of mSections, so a later parse that clears the shared list does
        // not change the list already on screen.
        mListAdapter = new SimpleAdapter(activity, new ArrayList<>(mSections), R.layout.list_item_datapoint,
                new String[]{"section", "value", "result"},
                new int[]{R.id.datapoint_section, R.id.datapoint_value, R.id.datapoint_result});

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListAdapter != null && mFragmentDataPointsBinding != null) {
                    mFragmentDataPointsBinding.datapointsList.setAdapter(mListAdapter);
                }
            }
        });
    }

    /**
     * Joins each row as "section value result" with missing parts left empty. A header row
     * therefore ends in two spaces before the newline, and a key row starts with a space, for
     * example " Battery.RepSOC 85".
     */
    private synchronized String mailBody() {
        String mailText = "";
        for (int i = 0; i < mSections.size(); i++) {
            mailText = mailText.concat(String.format(Locale.ENGLISH, "%s %s %s\n",
                    TextUtils.isEmpty(mSections.get(i).get("section")) ? "" : mSections.get(i).get("section"),
                    TextUtils.isEmpty(mSections.get(i).get("value")) ? "" : mSections.get(i).get("value"),
                    TextUtils.isEmpty(mSections.get(i).get("result")) ? "" : mSections.get(i).get("result")));
            Timber.i(mailText);
        }
        return mailText;
    }

    private void parseAssetOpIntelFile() {
        parseDeviceOpIntelXML(FileHelpers.loadFileFromAssetsAsString(mContext, v5ONBOARD_ON_AGENT_UI_OPINTEL));
    }

    /**
     * Any failure, including a NullPointerException from getBytes on a null string, is caught and
     * only its message is logged. Rows parsed before the failure stay in mSections.
     */
    public void parseDeviceOpIntelXML(String deviceOpIntelXML) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            InputStream stream = new ByteArrayInputStream(deviceOpIntelXML.getBytes(StandardCharsets.UTF_8));

            // Namespace processing is off, so tag and attribute names are matched as plain
            // strings. Passing null as the encoding lets the parser detect the encoding from the
            // stream.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parseXML(parser);
        } catch (Exception ex) {
            Timber.e(ex.getMessage());
        }
    }

    private void parseXML(XmlPullParser parser) throws XmlPullParserException,
            IOException {

        // Rows are rebuilt from scratch on every parse, so the list always mirrors the asset
        // exactly once.
        mSections.clear();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String currentTag = null;
            // A fresh map is made for every parser event and is added only if a Section or Key tag
            // filled it. Text, end tags and other elements therefore produce no row.
            HashMap<String, String> map = new HashMap<String, String>();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    currentTag = parser.getName();
                    if ((currentTag != null) && (currentTag.equals("Section"))) {
                        String name = parser.getAttributeValue(null, "name");
                        map.put("section", String.format(Locale.ENGLISH, "%s : %s", getResources().getString(R.string.category), name));
                    } else if ((currentTag != null) && (currentTag.equals("Key"))) {
                        String name = parser.getAttributeValue(null, "name");
                        // nextText moves the parser to the Key's end tag, so the next call below
                        // steps past it. Text supplied in the XML is shown as is, instead of a
                        // live reading.
                        String value = parser.nextText();
                        map.put("value", name);
                        if (value.isEmpty()) {
                            // An empty key element is looked up live. For example, Battery.RepSOC
                            // reads the gauge capacity file and may give "85"; if that file is
                            // empty, the result is "" and the unsupported string is shown instead.
                            value = getData(name);
                            map.put("result", value);
                            if (value.isEmpty()) {
                                map.put("result", mContext.getString(R.string.un_supported));
                            }
                        } else {
                            map.put("result", value);
                        }
                    }
            }//end of switch
            // The row is added after advancing, but the map was filled from the start tag just
            // processed, so row order follows document order.
            eventType = parser.next();
            if (map.size() > 0) {
                mSections.add(map);
            }

        }
    }

    /**
     * Maps a dotted data point name to a live reading as text. Any name not listed returns the
     * literal "NotAvailable", which is not empty, so parseXML shows it rather than the unsupported
     * string.
     */
    private String getData(String name) {
        switch (name) {
            case "MainSysInfo.AvailableSDCard":
                return getResultAsLong(mMainSysInfoObservable.getAvailableSDCard());
            case "MainSysInfo.AvailableData":
                return getResultAsLong(mMainSysInfoObservable.getAvailableData());
            case "MainSysInfo.SizeData":
                return getResultAsLong(mMainSysInfoObservable.getSizeData());
            case "MainSysInfo.SizeSDCard":
                return getResultAsLong(mMainSysInfoObservable.getSizeSDCard());
            case "MainSysInfo.AvailableIPSM":
                return getResultAsLong(mMainSysInfoObservable.getAvailableIPSM());
            case "MainSysInfo.SizeIPSM":
                return getResultAsLong(mMainSysInfoObservable.getSizeIPSM());
            case "MainSysInfo.CPU":
                return getResultAsString(mMainSysInfoObservable.getCPUData());
            case "MainSysInfo.RAM":
                return getResultAsString(mMainSysInfoObservable.getRAMData());

            // These counter readings use static calls on HSMCountersObservable rather than an
            // instance held by the fragment.
            case "MainSysInfo.Runtime":
                return getResultAsLong(HSMCountersObservable.getRunTime());
            case "MainSysInfo.SuspendTime":
                return getResultAsLong(HSMCountersObservable.getSuspendTime());
            case "MainSysInfo.BacklightRuntime":
                return getResultAsLong(HSMCountersObservable.getBacklightRuntime());
            case "MainSysInfo.KeyBacklightRuntime":
                return getResultAsLong(HSMCountersObservable.getKeyBacklightRuntime());
            case "MainSysInfo.WWANRuntime":
                return getResultAsLong(HSMCountersObservable.getWWANRuntime());
            case "MainSysInfo.WIFIRuntime":
                return getResultAsLong(HSMCountersObservable.getWIFIRuntime());
            case "MainSysInfo.BluetoothRuntime":
                return getResultAsLong(HSMCountersObservable.getBluetoothRuntime());
            case "MainSysInfo.SystemTime":
                return getResultAsLong(HSMCountersObservable.getSystemTime());
            case "MainSysInfo.FlashlightRuntime":
                return getResultAsLong(HSMCountersObservable.getFlashlightRuntime());
            case "MainSysInfo.DockEvents":
                return getResultAsLong(HSMCountersObservable.getDockEventsCount());

            case "MainSysInfo.Resume":
                return getResultAsLong(HSMCountersObservable.getResumeCount());
            case "MainSysInfo.ColdBoot":
                return getResultAsLong(HSMCountersObservable.getColdBootCount());
            case "MainSysInfo.WarmBoot":
                return getResultAsLong(HSMCountersObservable.getWarmBootCount());
            case "MobileComp.Counters.SoftImpact":
                return getResultAsLong(HSMCountersObservable.getSoftImpactCount());
            case "MobileComp.Counters.HardImpact":
                return getResultAsLong(HSMCountersObservable.getHardImpactCount());
            case "MobileComp.Counters.FreeFall":
                return getResultAsLong(HSMCountersObservable.getFreeFallCount());

            case "Battery.RepCap":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeRepCap);
            case "Battery.RepSOC":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeRepSOC);
            case "Battery.SOH":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeSOH);
            case "Battery.FullCap":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeFullCap);
            // BatteryGaugeFullSocThr, MixCap, MixSoc, AvCap, AvSoc, SafetyStatus and RemainCap
            // have no file mapping in DataPointObservable, so these names always yield the
            // unsupported string. The TTF, min/max and TimerH names do the same on a bq27 gauge.
            case "Battery.FullSocThr":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeFullSocThr);
            // Both spellings, and both MaxCurr spellings below, map to the same gauge key.
            case "Battery.AvgVCell":
            case "Battery.Gauge.AvgVCell":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeAvgVCell);
            case "Battery.TTE":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeTTE);
            case "Battery.MixCap":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeMixCap);
            case "Battery.MixSOC":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeMixSoc);
            case "Battery.CycleCount":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.CycleCount);
            case "Battery.DesignCap":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeDesignCap);
            case "Battery.TTF":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeTTF);
            case "Battery.AvCap":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeAvCap);
            case "Battery.AvSoc":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeAvSoc);
            // The date and serial are wrapped in a Result, so they go through the unsupported
            // check; the plain gauge readings above are returned as raw strings.
            case "Battery.ManufacturedDate":
                return getResultAsString(mDataPointObservable.getManufacturedDate());
            case "Battery.SerialNumber":
                return getResultAsString(mDataPointObservable.getBatterySerialNumber());
            case "Battery.MaxVolt":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeMaxVolt);
            case "Battery.MinVolt":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeMinVolt);
            case "Battery.MaxTemp":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeMaxTemp);
            case "Battery.MinTemp":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeMinTemp);
            case "Battery.MaxCurr":
            case "Battery.MaxCurrent":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeMaxCurr);
            case "Battery.MinCurrent":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeMinCurr);
            case "Battery.TimerH":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeTimerH);
            case "Battery.SafetyStatus":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeSafetyStatus);
            case "Battery.RemainCap":
                return mDataPointObservable.getBatteryGaugeValue(DataPointObservable.Key.BatteryGaugeRemainCap);

            // Metadata values are returned straight from the Result, without the unsupported check
            // used by the other helpers.
            case "Device.FirmwareVersion":
                return MetadataObservable.getFirmwareVersion(mDeviceType).getValue();
            case "Device.ConfigurationNumber":
                return MetadataObservable.getHardwareCfgString(mDeviceType).getValue();

            case "Decoder.ScanTriggerPull":
                return getResultAsLong(HSMCountersObservable.getScanTriggerPullCount());
            case "Decoder.ScanGoodRead":
                return getResultAsLong(HSMCountersObservable.getScanGoodReadCount());
            // Per-minute scan rates arrive as Float, so they are formatted with Float.toString
            // instead of as whole counts.
            case "Decoder.ScanTriggerPullPerMinute":
                return getResultAsFloat(HSMCountersObservable.getScanTriggerPullCountPerMinute());
            case "Decoder.ScanGoodReadPerMinute":
                return getResultAsFloat(HSMCountersObservable.getScanGoodReadCountPerMinute());
            case "GNSS.GPSRuntime":
                return getResultAsLong(HSMCountersObservable.getGPSRuntime());
        }

        return "NotAvailable";
    }

    /**
     * An unsupported Result or a null value becomes the localized unsupported string; otherwise
     * the value is returned unchanged.
     */
    private String getResultAsString(final Result<String> result) {
        if (!result.isUnsupported() && result.getValue() != null) {
            return result.getValue();
        }
        return getResources().getString(R.string.un_supported);
    }

    /**
     * Same rule as getResultAsString, with the Long formatted by toString, for example 3600
     * becomes "3600".
     */
    private String getResultAsLong(final Result<Long> result) {
        if (!result.isUnsupported() && result.getValue() != null) {
            return result.getValue().toString();
        }
        return getResources().getString(R.string.un_supported);
    }

    /**
     * Same rule for Float values, for example 2.5f becomes "2.5".
     */
    private String getResultAsFloat(final Result<Float> result) {
        if (!result.isUnsupported() && result.getValue() != null) {
            return result.getValue().toString();
        }
        return getResources().getString(R.string.un_supported);
    }
}
