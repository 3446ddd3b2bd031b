package com.honeywell.tools.ssclient.remoteControl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.honeywell.tools.ssclient.Logger;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

/**
 * Foreground service of a remote view, started by RCActivity with the capture consent and the
 * viewer's address. ScreenProcesser captures the screen and hands each image to processImage,
 * which sends it over the medium's transport: RCTcpClient for "StagingHub" (RCHeader framed),
 * SocketClusterClient for "SocketCluster". Capture starts once the viewer is connected; shutdown
 * ends it.
 */
public class ScreenshotService extends Service implements IRVConstants, MessageCallback
{
	private static final String TAG = "ScreenshotService";
	private static final String CHANNEL_ID = "RemoteViewChannel";
	private static final int NOTIFICATION_ID = 59707;

	public static ScreenshotService gmyService;

	private ScreenProcesser mScreenProcesser;
	private RCTcpClient mTcpClient;
	private RemoteViewerBase mRemoteViewer;
	private OpIntelAppSettings mSettings;
	private boolean mCapturing;
	private boolean mStopped;

	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.i(TAG, "onCreate");
		gmyService = this;
		mSettings = OpIntelAppSettings.get(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startForeground();
		if (intent == null || mScreenProcesser != null)
			return START_NOT_STICKY;
		String medium = intent.getStringExtra(REMOTE_CONNECTION_MEDIUM);
		Logger.i(TAG, "onStartCommand - " + medium);
		mSettings.putRemoteViewState(OpIntelAppSettings.RemoteViewState.CONNECT_IN_PROGRESS);
		mScreenProcesser = new ScreenProcesser(this);
		mScreenProcesser.setDisplay(((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay());
		mScreenProcesser.setProjection(intent.getIntExtra(RESULT_CODE, 0), (Intent) intent.getParcelableExtra(RESULT_INTENT));
		if (REMOTE_CONNECTION_SOCKETCLUSTER.equals(medium))
		{
			mRemoteViewer = new SocketClusterClient(this, this);
			mScreenProcesser.setRemoteConnection(true);
			if (!mRemoteViewer.connect(intent.getStringExtra(URL), intent.getStringExtra(SEC_KEY)))
				shutdown(false);
		}
		else if (REMOTE_CONNECTION_STAGING_HUB.equals(medium))
		{
			mTcpClient = new RCTcpClient(intent.getStringExtra(IP_ADDR), intent.getStringExtra(PORT), this);
			new Thread(mTcpClient).start();
		}
		else
		{
			Logger.e(TAG, "onStartCommand - no transport for " + medium);
			shutdown(false);
		}
		return START_NOT_STICKY;
	}

	private void startForeground()
	{
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_menu_view)
				.setContentTitle("Remote view")
				.setOngoing(true)
				.build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
		else
			startForeground(NOTIFICATION_ID, notification);
	}

	/**
	 * Called by ScreenProcesser for each changed frame.
	 */
	public void processImage(byte[] image, int width, int height, boolean fullScreen, int imageCount)
	{
		Logger.i(TAG, "processImage - " + imageCount + ", " + image.length + " bytes");
		if (mRemoteViewer != null)
		{
			mRemoteViewer.sendData(image);
		}
		else if (mTcpClient != null)
		{
			RCHeader header = new RCHeader(fullScreen ? RCHeader.FULL_SCREEN : RCHeader.PARTIAL_SCREEN);
			header.imageLength = image.length;
			header.setImageWidth(width);
			header.setImageHeight(height);
			byte[] packet = new byte[header.length() + image.length];
			System.arraycopy(header.getBytes(), 0, packet, 0, header.length());
			System.arraycopy(image, 0, packet, header.length(), image.length);
			mTcpClient.sendData(packet);
		}
	}

	/**
	 * Ends the running remote view, if any, and stops the service.
	 */
	public static void shutdown(boolean dbg)
	{
		ScreenshotService service = gmyService;
		if (dbg)
			Logger.d(TAG, "shutdown - " + (service != null));
		if (service != null)
		{
			service.stopRemoteView();
			service.stopForeground(true);
			service.stopSelf();
		}
	}

	private synchronized void stopRemoteView()
	{
		if (mStopped)
			return;
		mStopped = true;
		if (mScreenProcesser != null)
			mScreenProcesser.stopCapture();
		if (mTcpClient != null)
			mTcpClient.stopClient();
		if (mRemoteViewer != null)
			mRemoteViewer.close();
		mSettings.putRemoteViewState(OpIntelAppSettings.RemoteViewState.DISCONNECTED);
		if (gmyService == this)
			gmyService = null;
	}

	@Override
	public void onDestroy()
	{
		Logger.i(TAG, "onDestroy");
		stopRemoteView();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private void viewerConnected(boolean isSinapsRV)
	{
		mSettings.putRemoteViewState(OpIntelAppSettings.RemoteViewState.CONNECTED);
		ScreenProcesser.setSuspendingData(false);
		if (!mCapturing)
		{
			mCapturing = true;
			mScreenProcesser.startCapture(isSinapsRV);
		}
		else
			ScreenProcesser.setFullScreen();
	}

	@Override
	public void callbackMessageConnectedReceiver()
	{
		Logger.i(TAG, "viewer connected");
		mTcpClient.sendInfo();
		viewerConnected(false);
	}

	@Override
	public void callbackMessageDisConnectedReceiver()
	{
		// RCTcpClient reconnects by itself; frames wait until it has.
		Logger.i(TAG, "viewer disconnected");
		ScreenProcesser.setSuspendingData(true);
	}

	@Override
	public void callbackMessageRVConnectedReceiver()
	{
		Logger.i(TAG, "remote viewer connected");
		viewerConnected(true);
	}

	@Override
	public void callbackMessageRVDisConnectedReceiver()
	{
		Logger.i(TAG, "remote viewer disconnected");
		if (!mStopped)
			shutdown(false);
	}

	@Override
	public void callbackMessageReceiver(byte[] x)
	{
		Logger.i(TAG, "callbackMessageReceiver - " + x.length + " bytes");
	}
}
