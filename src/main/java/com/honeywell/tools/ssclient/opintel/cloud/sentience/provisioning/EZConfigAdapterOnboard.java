/*
 * Handles the DeviceOnboarding import and export broadcasts. An export request gets one of two
 * answers: a reply broadcast to the provider package when it carries a Cookie, or otherwise a file
 * written into the given directory. An import request copies the XML, given as a file path or as
 * inline data, into DeviceOnboarding.xml in the app's files directory. The startup state machine
 * gets the onboarding command only when that copy exists afterwards. An existing copy also blocks
 * new imports, which are dropped with a notification.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience.provisioning;

import android.content.Context;
import android.content.Intent;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.ConfigurationFileChecker;
import com.honeywell.tools.ssclient.opintel.helpers.NotificationController;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.startup.StartupStateMachine;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class EZConfigAdapterOnboard implements IConstants {
	static final String SUBSYSTEM = "DeviceOnboarding";
	private static final long SAFETY_TIME = TimeUnit.SECONDS.toMillis(15);
	/**
	 * Time of the last import that passed the file check, in epoch milliseconds; 0 means none yet.
	 * It is static, so every instance shares one window.
	 */
	private static long mLastCallTimeStamp = 0;
	private final Context mContext;

	public EZConfigAdapterOnboard(final Context context) {
		this.mContext = context;
	}

	/**
	 * Synchronized on this instance only; unsupported device types return before the action is
	 * even read.
	 */
	public synchronized void handleOnReceive(final Intent intent) {
		boolean isPlatformSupported = true;
		final OpIntelAppSettings.DeviceType deviceType = ((SSClientApp) mContext.getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings().getDeviceType();

		switch (deviceType) {
			case DEVICE_TYPE_CN51:
			case DEVICE_TYPE_CX75:
				isPlatformSupported = false;
				break;
			default:
				isPlatformSupported = true;
		}
		if (!isPlatformSupported) {
			return;
		}

		if ("com.honeywell.ezconfig.intent.action.EXPORT_XML".equals(intent.getAction())
				|| "com.honeywell.ezconfig.intent.action.EXPORT_INT_XML".equals(intent.getAction())) {

			if (intent.hasExtra("Cookie")) {
				final Intent resultIntent = new Intent(
						"com.honeywell.ezconfig.intent.action.EXPORT_APP_CONFIG");
				resultIntent.putExtra("Packagename", "com.honeywell.tools.ssclient");

				final String pathString = saveToFile(null);
				resultIntent.putExtra("EXM", pathString);

				resultIntent
						.putExtra("Cookie", intent.getStringExtra("Cookie"));
				resultIntent.putExtra("File", SUBSYSTEM);

				resultIntent.setPackage("com.honeywell.tools.ezprovider");

				mContext.sendBroadcast(resultIntent);
			} else {
				// Without a Cookie the export goes to DeviceOnboarding.xml under the directory in
				// the path extra, and no reply broadcast is sent.
				final String pathString = intent.getStringExtra("path");
				final File file = new File(pathString, SUBSYSTEM + ".xml");
				saveToFile(file);
			}
			return;
		}

		final String dataString;
		final String pathString;
		File file = null;
		boolean isValid;
		if ("com.honeywell.ezconfig.intent.action.IMPORT_XML".equals(intent.getAction())
				|| "com.honeywell.ezconfig.intent.action.IMPORT_INT_XML".equals(intent.getAction())) {
			dataString = intent.getStringExtra("data");
			pathString = intent.getStringExtra("path");
			// An import needs at least one of the two extras; when both are present the path is
			// used and the data extra is ignored.
			if (pathString == null && dataString == null) {
				return;
			}

			Timber.d("EZConfigAdapterOnboard - IMPORT_XML %s", pathString);

			// check for valid configuration file
			if (pathString != null) {
				file = new File(pathString);
				// Only a TriState.True result passes, and a rejected file returns before the
				// timestamp changes, so it does not open a suppression window.
				isValid = ConfigurationFileChecker.isValidConfigurationFile(file, SUBSYSTEM).equals(TriState.True);
				if (!isValid) {
					return;
				}
			}

			// Detect and suppress double configuration intents
			long lastTime = mLastCallTimeStamp;
			// The timestamp is stored before the window test, so even suppressed calls extend the
			// window. With calls at 0 s, 10 s and 20 s, the second is dropped because 10 s is at
			// most 15 s. The third is dropped too, because it is measured from 10 s.
			mLastCallTimeStamp = System.currentTimeMillis();

			if (lastTime != 0 && System.currentTimeMillis() - lastTime <= SAFETY_TIME) {
				Timber.d("Received two EZConfig broadcasts within %d seconds", TimeUnit.MILLISECONDS.toSeconds(SAFETY_TIME));
				return;
			}

			// An existing copy is treated as an onboarding in progress. The incoming file is
			// deleted and nothing is loaded.
			final File serverMetadataBackupFile = new File(mContext.getFilesDir(), SUBSYSTEM + ".xml");
			if (serverMetadataBackupFile.exists()) {
				// drop the incoming configuration file
				if (file != null) {
					file.delete();
				}

				// Onboard already in progress
				final String onboardingInProgress = mContext.getResources().getString(R.string.notify_onboard_in_progress_please_wait);
				final NotificationController cntrl = ((SSClientApp) mContext.getApplicationContext()).getApplicationComponent().provideNotificationController();
				cntrl.cancel(NotificationController.NotificationChannels.EnrollmentChannel, false);
				cntrl.showAutoCancelNotification(onboardingInProgress, NotificationController.NotificationChannels.EnrollmentChannel, true);
				return;
			}

			if (pathString != null) {
				loadFromFile(file);
			} else {
				loadFromXmlData(dataString);
			}
			// The copy is absent when loading failed, for example on an I/O error, and then no
			// command is sent.
			if (!serverMetadataBackupFile.exists()) {
				return;
			}

			((SSClientApp) mContext.getApplicationContext()).getApplicationComponent()
					.provideStartupStateMachineFacade().sendCmdToStateMachine(StartupStateMachine.CMD_EZCONFIG_ADAPTER_ONBOARD);
		}
	}

	private String saveToFile(final File file) {
		Timber.d("saveToFile");
		if (file == null) {
			return "";
		}

		try (final FileWriter fw = new FileWriter(file);
			 final BufferedWriter bw = new BufferedWriter(fw)) {
			final String dataString = "";  // the onboard config is empty for exporting
			bw.write(dataString);
		} catch (IOException e) {
			Timber.e(e);
		}
		return "";
	}

	/**
	 * Reads the stream to its end in 2048-byte chunks and decodes it with the platform default
	 * charset. It then overwrites the stored copy; failing to open it throws FileNotFoundException
	 * to the caller.
	 */
	private void loadToData(final InputStream stream) throws IOException {
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		int bytesRead;
		final byte[] buffer = new byte[2048];
		while ((bytesRead = stream.read(buffer)) != -1) {
			data.write(buffer, 0, bytesRead);
		}

		final File serverMetadataBackupFile = new File(mContext.getFilesDir(), SUBSYSTEM + ".xml");
		final PrintWriter out = new PrintWriter(serverMetadataBackupFile);
		out.write(data.toString());
		out.close();
	}

	/**
	 * The source file is deleted only after a successful copy; on an I/O error it is left in
	 * place.
	 */
	private void loadFromFile(final File file) {
		if (file == null || !file.exists()) {
			return;
		}
		Timber.d("loadFromFile - %s", file.toString());
		try (final InputStream stream = new FileInputStream(file)) {
			loadToData(stream);
		} catch (IOException e) {
			Timber.e(e);
			return;
		}

		// finally delete file
		file.delete();
	}

	/**
	 * The data is non-null here, since this branch runs only when the path is null; any exception
	 * is only logged.
	 */
	private void loadFromXmlData(final String data) {
		Timber.d("loadFromXmlData");

		try (final InputStream stream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8.name()))) {
			loadToData(stream);
		} catch (Exception e) {
			Timber.e(e);
		}
	}

}
