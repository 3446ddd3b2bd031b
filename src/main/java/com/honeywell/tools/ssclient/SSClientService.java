/*
 * Runs an Android service that, when the configuration enables the agent, starts a discovery
 * listener and an asset message sender, and connects straight to a server when a server IP is
 * configured. The running instance is kept in a static field, so the static methods (connect,
 * sendMsg, sendTimeSeries, sendEvent, shutdown) can reach its workers and its SentienceData. One
 * static TcpClient, running on its own thread, carries all traffic. Inbound messages come back
 * through callbackMessageReceiver to the MessageHandler, and config changes come back through
 * callbackConfigReceiver. shutdown stops everything and clears the static instance, which lets a
 * later onStartCommand start the service again.
 */
package com.honeywell.tools.ssclient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.honeywell.tools.ssclient.infoModel.SentienceData;
import com.honeywell.tools.ssclient.opintel.cloud.staginghub.ISendMsgCallback;

import java.util.Map;

import timber.log.Timber;

public class SSClientService extends Service implements MessageCallback, ConfigCallback {
    public static final String SERVICE_NAME = "SSClientService";
    private static final String TAG = "SSClientService";
    /**
     * A non-null value marks the service as running. It is set only in onStartCommand after the
     * enable check and cleared only by shutdown, and every static method that touches instance
     * fields relies on it.
     */
    private static SSClientService gmyService = null;
    private SSLicenseMgr gMgmtLicense = null;
    private AssetMsgSender mAssMsgSender = null;
    private DiscoveryListener mDiscoveryListener = null;
    /**
     * The one client and its thread, shared by all static methods; connect replaces both.
     */
    private static Thread clientThread = null;
    private static TcpClient tcpClient = null;
    private Config mCfg = null;
    private SetupMode mSetupMode = null;
    private MessageHandler mh = null;
    /**
     * Collects time series and event data between sends; the synchronized static methods build it,
     * send it and then clear it.
     */
    private SentienceData mSentienceData = new SentienceData();

    /**
     * Callers need a running service, because the activity is started through the static instance.
     */
    public static void startRCActivity(Intent i)
    {
        gmyService.startActivity(i);
    }

    /**
     * Sets up the Logger and the Utils context before onStartCommand reads Utils.getContext(); a
     * failure here is only logged.
     */
    public void onCreate() {
        Logger.d("SSClientService", "onCreate");
        try {
            Logger.init();
            Utils.SetContext(getBaseContext());
        } catch (Exception e) {
            Logger.e("SSClientService", "onCreate exception: "+e.getMessage());
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand");
        // A repeated start while an instance is registered returns at once, so the workers are
        // never built twice.
        if (gmyService != null) {
            Logger.i(TAG, "already running");
            return START_STICKY;
        }

        mSetupMode = new SetupMode();

        // The config is given this service as its ConfigCallback, which is how
        // callbackConfigReceiver is reached.
        mCfg = new Config(Utils.getContext(), this);
        if (mCfg.getEnableAgent() == false) {
            Logger.i(TAG, "SSClient not configured to run");
            // Not sticky, so the system does not restart a disabled agent; gmyService stays null.
            return START_NOT_STICKY;
        }

        try {
            getApplicationContext().getFilesDir();
            Timber.i("Starting service, version - %s", Utils.getVersion(this));

            // Registered before StartupService so that the static calls made during startup find
            // an instance; on failure shutdown clears it again.
            gmyService = this;
            StartupService();
        } catch (Exception e) {
            Logger.e("SSClientService", "Error starting service - " + e.toString());
            shutdown();
        }
        return START_STICKY;
    }

    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void onDestroy() {
        try {
            this.shutdown();
            super.onDestroy();
        }
        catch (Exception e)
        {
            //ok if context is already destroyed
        }
    }

    /**
     * Reads the configuration again and starts the workers. A direct connection is made only when
     * the configured IP is non-empty; otherwise none is started here.
     */
    public void StartupService () {
        Config gmgmtcfg = new Config();
        if (gmgmtcfg.getEnableAgent() == false) {
            Logger.i(TAG, "SSClient not configured to run");
            return;
        }

        mh = new MessageHandler(Utils.getContext());

        mDiscoveryListener = new DiscoveryListener();
        mDiscoveryListener.start();

        mAssMsgSender = new AssetMsgSender ();
        mAssMsgSender.start();

        // connect directly when a server IP is configured
        String serverIp = gmgmtcfg.getServerIp();
        if (serverIp.length() > 0) {
            ServerConnector.connect(serverIp);
        }
    }

    public static boolean isConnected() {
        boolean bConnected = false;
        if (tcpClient != null)
            bConnected = tcpClient.isConnected();
        return bConnected;
    }

    public static boolean isRunning()
    {
        if (gmyService!=null)
            return true;
        else
            return false;
    }

    public static String getConnectedServerIP()
    {
        if (isConnected())
        {
            return tcpClient.getConnectedIP();
        }
        else
            return "";

    }

    /**
     * ServerConnector is stopped first, and each worker is stopped in its own try, so one failure
     * does not skip the rest. tcpClient is stopped but left non-null, so a later connect takes its
     * replace path.
     */
    public static void shutdown() {
        Logger.i("SSClientService", "shutdown");
        ServerConnector.stop();
        if (gmyService != null) {
            Logger.i("SSClientService", "gmyService is null");
            try {
                if (gmyService.mAssMsgSender != null)
                    gmyService.mAssMsgSender.stop();
            }
            catch (Exception e) {
                Logger.e(TAG, "shutdown exception - " + e.toString());
            }
            try {
                if (gmyService.mDiscoveryListener != null)
                    gmyService.mDiscoveryListener.stop();
            }
            catch (Exception e) {
                Logger.e(TAG, "shutdown exception - " + e.toString());
            }
            try {
                if (gmyService.gMgmtLicense != null)
                    gmyService.gMgmtLicense.stop();
            }
            catch (Exception e) {
                Logger.e(TAG, "shutdown exception - " + e.toString());
            }
        }
        try {
            if (tcpClient != null) {
                tcpClient.stopClient();
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "shutdown exception - "+e.toString());
        }
        gmyService = null;
    }

    /**
     * Requires a client to exist.
     */
    public static void stopConnection()
    {
        tcpClient.stopClient();
    }

    /**
     * Does nothing without a registered instance. Looper.prepare throws when the thread already
     * has a looper, and the catch lets repeated calls on the same thread carry on.
     */
    public static void connect(String sIp) {
        Logger.i(TAG, "SSClientService.connect");
        if (gmyService == null) {
            Logger.i(TAG, "connect, no service instance");
            // something went wrong
            return;
        }

        try {
            Looper.prepare();
        } catch (Exception e) {
            Logger.i(TAG, e.toString());
        }

        try {
            // The first call creates the client and starts its thread. Later calls stop the old
            // client and build a new one, and start the new thread only when it is not already
            // connected.
            if (tcpClient == null) {
                tcpClient = new SSLTcpClient(sIp, gmyService);
                Logger.i(TAG, "create clientThread");
                clientThread = new Thread(tcpClient);
                clientThread.start();
            }
            else
            {
                Logger.i(TAG, "tt is not null");
                tcpClient.stopClient();
                tcpClient = null;
                tcpClient = new SSLTcpClient (sIp, gmyService);
                clientThread = new Thread(tcpClient);

                if (!tcpClient.isConnected())
                {
                    Logger.i(TAG, "start client thread, tt was null");
                    clientThread.start();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
    }

    /**
     * Wraps the payload in a DevMsg envelope with no escaping. For example, id "abc", sMsg "<X/>"
     * and destination "G" give <DevMsg Source="abc" Destination="G"><X/></DevMsg>. The class lock
     * serialises writers, and tcpClient must be non-null.
     */
    public synchronized static void sendMsg(String sMsg, String sDestName) {
        String sMessage;
        sMessage = "<DevMsg Source=" + "\"" + InfoFields.getUniqueId() + "\"";
        sMessage = sMessage + " Destination=" + "\"" + sDestName + "\">";
        sMessage = sMessage + sMsg;
        sMessage = sMessage + "</DevMsg>";
        Logger.d("SSClientService", "Outbound Msg: " + sMessage);
        tcpClient.sendMessage(sMessage);
    }

    /**
     * When disconnected the status is dropped without notice.
     */
    public static void SendStatusAssetMsg(String state, String reason) {
        if (isConnected()) {
            String msg = InfoFields.getStatusMessage(state, reason);
            sendMsg(msg, "SS_ASSET_GROUP");
        }
    }

    /**
     * Builds the health data, sends it and clears it only after the send, so a failure keeps the
     * data for the next call. The callback is always run with the result, so it must be non-null.
     */
    public synchronized static boolean sendTimeSeries(ISendMsgCallback oCallback)
    {
        boolean sent = false;

        try{
            if (isConnected()) {
                gmyService.mSentienceData.buildHealthData();
                String assetXml = InfoFields.getMessage("Sentience data upload");
                SSClientService.sendMsg(assetXml, "SS_ASSET_GROUP");
                gmyService.mSentienceData.clear();
                sent = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }

        oCallback.execute(sent);
        return sent;
    }

    /**
     * Returns 0 and drops the value when disconnected.
     */
    public synchronized static int addTimeSeries(String sVariable, String sValue, String sTimeStamp, String sQuality) {
        int iSeriesNum = 0;
        if (isConnected()) {
            iSeriesNum = gmyService.mSentienceData.addTimeSeries(sVariable, sValue, sTimeStamp, sQuality);
        }
        return iSeriesNum;
    }

    /**
     * Unlike sendTimeSeries there is no try here, so an exception propagates and the callback is
     * not run.
     */
    synchronized public static boolean sendEvent(String sEvent, Map<String, String> aFields, ISendMsgCallback oCallback) {
        Logger.d(TAG, "sendEvent - "+sEvent);
        boolean sent = false;
        if (isConnected()) {
            gmyService.mSentienceData.buildEventData (sEvent, aFields);
            String assetXml = InfoFields.getMessage("Sentience event");
            SSClientService.sendMsg(assetXml, "SS_ASSET_GROUP");
            gmyService.mSentienceData.clearEventData();
            sent = true;
        }
        Logger.d(TAG, "sendEvent returning - "+sent);
        oCallback.execute(sent);
        return sent;
    }

    public void callbackMessageReceiver (String msg) {
        Logger.i("SSClientService", "callbackMsg - "+msg );
        // mh is created in StartupService.
        mh.doMsg(msg);
    }

    /**
     * "Enable" either shuts down and stops the service, or restarts it when it is not running.
     * "ServerIP" updates ServerConnector only while the agent is enabled, and any other item is
     * ignored.
     */
    public void callbackConfigReceiver (String item) {
        Logger.i(TAG, "callbackConfigReceiver for "+item);
        if (this.getBaseContext() == null) {
            Logger.i(TAG, "context is null");
        }
        Config c = new Config();
        if (item.equals("Enable"))
        {
            if (!c.getEnableAgent()) {
                SSClientService.shutdown();
                Logger.i(TAG, "calling stopSelf");
                this.stopSelf();
            }
            else
            {
                if (gmyService==null)
                {
                    Logger.i(TAG, "callbackConfigReceiver calling start service");
                    Utils.StartService(this.getBaseContext(), "SSClientService", "");
                }
            }
        }
        else if (item.equals("ServerIP"))
        {
            if (c.getEnableAgent())
                ServerConnector.setIP(c.getServerIp());
        }
    }
}
