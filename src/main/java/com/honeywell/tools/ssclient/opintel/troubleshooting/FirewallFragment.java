/*
 * Checks whether a set of host and port endpoints can be reached and lists each one with a status.
 * processData builds the whitelist from seven built-in hosts plus semicolon-separated entries
 * saved in TroubleshootSettings. It shows every entry at once with a placeholder status. When a
 * network is available, it also starts EndpointProbe, which opens a TCP socket to each endpoint in
 * turn on a background thread and swaps the results into the adapter. mFirewallStatusList tracks
 * the statuses the list shows, and the mail button sends its contents.
 */
package com.honeywell.tools.ssclient.opintel.troubleshooting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.databinding.FragmentFirewallBinding;
import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import timber.log.Timber;

public class FirewallFragment extends Fragment {
    private static final int SCROLL_POSITION = 0;
    /**
     * Connect limit per endpoint. Endpoints are probed one after another, so seven unreachable
     * built-in entries can take about 35 seconds, plus DNS lookups, before any result appears.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    /**
     * Rebuilt on each processData call; EndpointProbe reads this field at the time it runs.
     */
    private ArrayList<Pair<String, Integer>> mWhitelist;
    private FragmentFirewallBinding mFragmentFirewallBinding;
    private ConnectivityManagerBus mConnectivityManagerBus;
    /**
     * Replaced on every processData call. A probe still running from an earlier call delivers its
     * results to whichever adapter this field holds when that probe finishes.
     */
    private RecyclerViewAdapter mRecyclerViewAdapter;
    private TroubleshootSettings mTroubleshootSettings;

    //Latest status of each whitelisted endpoint
    private ArrayList<FirewallData> mFirewallStatusList = new ArrayList<>();

    /**
     * Async task that checks each whitelisted endpoint with a socket connection
     */
    private class EndpointProbe extends AsyncTask<String, Void, ArrayList<FirewallData>> {

        /**
         * Runs in background the async of socket connections
         *
         * @param strings String parameter received
         * @return ArrayList<FirewallData> firewall status for each endpoint
         */
        @Override
        protected ArrayList<FirewallData> doInBackground(final String... strings) {
            ArrayList<FirewallData> firewallData = new ArrayList<>();
            // Produces one FirewallData per whitelist entry, in the same order, so the result
            // lines up with the placeholder list.
            for (Pair<String, Integer> item : mWhitelist) {
                String endpoint = null;
                Integer port = null;

                try {
                    endpoint = item.first;
                    port = item.second;

                    // A name that fails the pattern gets the bad-URL status, and no lookup or
                    // connection is tried for it.
                    if (!isValidURL(endpoint)) {
                        String status = mContext.getString(R.string.status_badurl);
                        firewallData.add(new FirewallData(endpoint, port, status));
                    } else {
                        // A DNS failure throws UnknownHostException, which is an IOException, so
                        // an unresolvable name is reported as blocked.
                        final InetAddress inetAddress = InetAddress.getByName(endpoint);
                        // An endpoint that does not answer within the timeout counts as blocked.
                        // Success means only that the TCP handshake completed. No data is sent.
                        Socket socket = new Socket();
                        socket.connect(new InetSocketAddress(inetAddress, port), CONNECT_TIMEOUT_MS);
                        socket.close();
                        String status = mContext.getString(R.string.status_open);
                        firewallData.add(new FirewallData(endpoint, port, status));
                    }
                } catch (IOException | IllegalArgumentException e) {
                    e.getLocalizedMessage();
                    String status = mContext.getString(R.string.status_blocked);
                    firewallData.add(new FirewallData(endpoint, port, status));
                }
            }

            return firewallData;
        }

        @Override
        protected void onPostExecute(ArrayList<FirewallData> firewallData) {
            super.onPostExecute(firewallData);
            // Results are applied only if a network is still available when the probe ends.
            // Otherwise the screen and the mail keep the testing placeholders.
            if (mConnectivityManagerBus.isNetworkAvailable()) {
                mFirewallStatusList.clear();
                mFirewallStatusList.addAll(firewallData);
                mRecyclerViewAdapter.setDataList(firewallData);
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Set in processData and read by EndpointProbe on its worker thread to get status strings.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        mFragmentFirewallBinding = FragmentFirewallBinding.inflate(inflater, container, false);
        View rootView = mFragmentFirewallBinding.getRoot();


        mConnectivityManagerBus = ((SSClientApp) getContext().getApplicationContext()).
                getApplicationComponent().provideConnectivityManagerBus();
        // Called here, after the binding and the connectivity bus are set, because processData
        // uses both.
        processData();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFragmentFirewallBinding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // Refresh rebuilds the list and starts a new probe; any earlier probe is not
            // cancelled.
            processData();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        item = menu.findItem(R.id.action_gmail);
        item.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Fills the list with the whitelist and, when a network is available, starts probing the endpoints in the background
     */
    private void processData() {
        Timber.d("Firewalls are loading");
        mContext = getContext();
        mWhitelist = getWhitelistData();
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        mFragmentFirewallBinding.listFirewall.setLayoutManager(linearLayoutManager);
        // The header shows the entry count; for example, 7 built-in entries plus 2 saved ones give
        // "(9)" after the title.
        mFragmentFirewallBinding.textHeaderFirewall.setText(String.format(Locale.ENGLISH, "%s (%s)",
                getString(R.string.title_firewall), mWhitelist.size()));

        // Scrolling to the end and then to 0 leaves the list at its first entry, and the cache
        // size keeps every row's view instead of recycling it.
        mFragmentFirewallBinding.listFirewall.smoothScrollToPosition(mWhitelist.size());
        mFragmentFirewallBinding.listFirewall.scrollToPosition(SCROLL_POSITION);
        mFragmentFirewallBinding.listFirewall.setItemViewCacheSize(mWhitelist.size());

        // Without a network, each entry shows the no-connection text and no probe starts. With a
        // network, each entry shows the testing text until the probe replaces it.
        if (!mConnectivityManagerBus.isNetworkAvailable()) {
            mRecyclerViewAdapter = new RecyclerViewAdapter(mContext, fetchWhitelistData(mContext.getString(R.string.no_connection)));
        } else {
            mRecyclerViewAdapter = new RecyclerViewAdapter(mContext, fetchWhitelistData(mContext.getString(R.string.status_testing)));
            new EndpointProbe().execute();
        }

        mFragmentFirewallBinding.listFirewall.setAdapter(mRecyclerViewAdapter);

        // The mail reports mFirewallStatusList. Before a probe finishes, that holds the placeholder
        // status.
        mFragmentFirewallBinding.textGmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                String to[] = {""};
                intent.putExtra(Intent.EXTRA_EMAIL, to);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.email_firewall));
                intent.putExtra(Intent.EXTRA_TEXT, mailBody());
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });
    }


    /*info to be displayed on mail*/
    private String mailBody() {
        String body = "";
        for (int i = 0; i < mFirewallStatusList.size(); i++) {
            // Each line is the URL, a space, the status and a space, then a newline; ports are not
            // included. An empty status list gives an empty body.
            body = body.concat(String.format(Locale.ENGLISH, "%s %s \n", mFirewallStatusList.get(i).getUrl(), mFirewallStatusList.get(i).getStatus()));
            Timber.i(body);
        }
        return body;
    }

    /**
     * Convert a list of whitelist entries into a list of Entities with associated status
     *
     * @param status - Current connection status
     * @return ArrayList<FirewallData> - whitelist entries with the given status
     */
    private ArrayList<FirewallData> fetchWhitelistData(String status) {
        ArrayList<FirewallData> firewallData = new ArrayList<>();

        for (Pair<String, Integer> item : mWhitelist) {
            firewallData.add(new FirewallData(item.first, item.second, status));
        }

        // The status list is replaced, not appended to, so repeated refreshes do not duplicate
        // entries.
        mFirewallStatusList.clear();
        mFirewallStatusList.addAll(firewallData);

        return firewallData;
    }

    /**
     * Return a list of whitelist entries
     *
     * @return ArrayList<Pair < String, Integer>> whitelist entries
     */
    private ArrayList<Pair<String, Integer>> getWhitelistData() {

        mTroubleshootSettings = ((SSClientApp) getContext().getApplicationContext()).getApplicationComponent().provideTroubleshootSettings();

        ArrayList<Pair<String, Integer>> whitelist = new ArrayList<>();

        // Initialize whitelist
        whitelist.add(new Pair<>("device-hub.example", 443));
        whitelist.add(new Pair<>("remote-access.example", 443));
        whitelist.add(new Pair<>("api-gateway.example", 443));
        whitelist.add(new Pair<>("service-api.example", 443));
        whitelist.add(new Pair<>("peer-lookup.example", 443));
        whitelist.add(new Pair<>("cdn-storage.example", 443));
        whitelist.add(new Pair<>("portal.example", 443));

        // The saved URLs and ports are parallel lists split on ';' and matched by index.
        String url = mTroubleshootSettings.getString(IConstants.TroubleshootAppKeys.FIREWALL_URL, "");
        String port = mTroubleshootSettings.getString(IConstants.TroubleshootAppKeys.FIREWALL_PORT, "");

        String[] urls = url.split(";");
        String[] portNumbers = port.split(";");

        for (int i = 0; i < urls.length; i++) {
            // A missing port at this index, or an empty port next to a non-empty URL, falls back
            // to 443. An empty URL with a port is skipped by both branches.
            if (portNumbers.length - 1 < i || (!urls[i].equals("") && portNumbers[i].equals(""))) {
                String item = urls[i];
                whitelist.add(new Pair<>(updatePrefix(item), 443));
            } else if (!urls[i].equals("") && !portNumbers[i].equals("")) {
                String item = urls[i];
                String portNumber = portNumbers[i];
                String regExpn = "[^0-9]";
                // Non-digits are stripped before parsing, so " :8443" becomes 8443.
                portNumber = portNumber.replaceAll(regExpn, "");
                whitelist.add(new Pair<>(updatePrefix(item), Integer.parseInt(portNumber)));
            }
        }
        return whitelist;
    }

    private String updatePrefix(String item) {

        // Prefixes are checked in this order, and at most one is removed.
        String[] prefix = {"htts://", "httss://", "http://", "https://", "ws://", "wss://"};
        item = item.trim();
        for (String s : prefix) {
            if (item.toLowerCase().startsWith(s)) {
                item = item.substring(s.length());
                break;
            }
        }
        return item;
    }

    private boolean isValidURL(String url) {
        // matches() requires the whole string to fit: at least two allowed characters, a dot, a
        // lowercase suffix of 2 to 6 letters, then optional path characters. A name with no dot,
        // such as localhost, fails.
        String urlPattern = "[a-zA-Z0-9@:%._\\+-~#?&//=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%._\\+~#?&//=]*)";
        Pattern pattern = Pattern.compile(urlPattern);
        return url == null ? false : pattern.matcher(url).matches();
    }
}
