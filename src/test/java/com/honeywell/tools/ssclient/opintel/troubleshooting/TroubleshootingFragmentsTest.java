package com.honeywell.tools.ssclient.opintel.troubleshooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClient;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.honeywell.tools.ssclient.AppSingletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The troubleshooting fragments, each hosted in the launcher activity, whose menu holds the
 * refresh and mail items they use.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TroubleshootingFragmentsTest {
    private SSClientApp mApp;
    private TroubleshootSettings mTroubleshootSettings;

    @Before
    public void setUp() throws Exception {
        AppSingletons.forget();
        mApp = (SSClientApp) RuntimeEnvironment.getApplication();
        mTroubleshootSettings = mApp.getApplicationComponent().provideTroubleshootSettings();
    }

    private <F extends Fragment> F host(F fragment) {
        SSClient activity = Robolectric.buildActivity(SSClient.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Runs the main looper until the fragment's background work has posted what it found. */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void statusShowsTheAgentAndDeviceState() throws Exception {
        mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.NEW_CONNECTION_EVENT, true);

        StatusFragment fragment = host(new StatusFragment());

        android.view.View view = fragment.getView();
        assertEquals(mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionName,
                text(view, R.id.text_value_agent_version));
        assertEquals(Build.PRODUCT, text(view, R.id.text_value_model));
        // A new connection seen with no status stored yet counts as onboarded, and is stored.
        assertEquals(mApp.getString(R.string.Onboarded), text(view, R.id.text_value_enrollment_status));
        assertEquals(mApp.getString(R.string.Onboarded),
                mTroubleshootSettings.getString(IConstants.TroubleshootAppKeys.ENROLMENT_STATUS));
    }

    @Test
    public void eventsListsTheSoftwareUpdatesStored() {
        mTroubleshootSettings.put("softwareUpdateEvent_1", "{\"CommandModule\":\"AppOta\",\"Remarks\":\"\","
                + "\"FileName\":\"tool.apk\",\"Epoch\":\"1700000000000\",\"CommandStatus\":\"Success\"}");

        EventsFragment fragment = host(new EventsFragment());

        RecyclerView list = fragment.getView().findViewById(R.id.event_list);
        waitFor(() -> list.getAdapter() != null);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("Status:Success", text(row.itemView, R.id.event_name));
        assertEquals("AppOta:\ntool.apk", text(row.itemView, R.id.event_details));
        assertEquals(mApp.getString(R.string.published), text(row.itemView, R.id.event_upload));
    }

    @Test
    public void dataPointsListsTheReadingsOfEachKey() {
        ShadowStatFs.registerStats("/data", 1000, 300, 250);

        DataPointsFragment fragment = host(new DataPointsFragment());

        ListView list = fragment.getView().findViewById(R.id.datapoints_list);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        Map<String, String> results = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, String> row = (Map<String, String>) adapter.getItem(i);
            if (row.containsKey("value")) {
                results.put(row.get("value"), row.get("result"));
            }
        }
        assertEquals(mApp.getString(R.string.category) + " : MainSysInfo",
                text(adapter.getView(0, null, list), R.id.datapoint_section));
        assertEquals(String.valueOf(1000L * ShadowStatFs.BLOCK_SIZE), results.get("MainSysInfo.SizeData"));
        assertEquals(String.valueOf(250L * ShadowStatFs.BLOCK_SIZE), results.get("MainSysInfo.AvailableData"));
        assertEquals(mApp.getString(R.string.un_supported), results.get("Battery.SerialNumber"));
    }

    @Test
    public void firewallReportsReachableAndUnreachableEndpoints() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (ServerSocket open = new ServerSocket(0, 50, loopback)) {
            int closedPort;
            try (ServerSocket gone = new ServerSocket(0, 50, loopback)) {
                closedPort = gone.getLocalPort();
            }
            // The test hosts file points the first two names at 127.0.0.1. The third, with an
            // empty port, is probed on 443 and does not resolve.
            mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.FIREWALL_URL,
                    "https://firewall-open.test;firewall-default.test;firewall-closed.test");
            mTroubleshootSettings.put(IConstants.TroubleshootAppKeys.FIREWALL_PORT,
                    open.getLocalPort() + ";;" + closedPort);

            FirewallFragment fragment = host(new FirewallFragment());

            assertEquals(mApp.getString(R.string.title_firewall) + " (10)",
                    text(fragment.getView(), R.id.text_header_firewall));
            RecyclerView list = fragment.getView().findViewById(R.id.list_firewall);
            Map<String, String> status = new HashMap<>();
            waitFor(() -> {
                status.clear();
                RecyclerView.Adapter adapter = list.getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
                    adapter.bindViewHolder(row, i);
                    status.put(text(row.itemView, R.id.text_url), text(row.itemView, R.id.text_status));
                }
                return !status.containsValue(mApp.getString(R.string.status_testing));
            });
            assertEquals(mApp.getString(R.string.status_open), status.get("firewall-open.test"));
            assertEquals(mApp.getString(R.string.status_blocked), status.get("firewall-closed.test"));
            assertEquals(mApp.getString(R.string.status_blocked), status.get("firewall-default.test"));
            assertEquals(10, status.size());
        }
    }
}
