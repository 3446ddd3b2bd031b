/*
 * Requests the management feature license from the licensing service on a background thread and
 * records whether it was granted. The flag mHasLicense is set either by the obtainLicense callback
 * or by a LICENSE_INSTALLED broadcast naming the same feature. Constructing the object registers
 * the receiver, start runs the check on a new thread, and stop unregisters the receiver, ends the
 * loop and releases the LicenseManager.
 */
package com.honeywell.tools.ssclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.honeywell.licensing.License;
import com.honeywell.licensing.LicenseCallback;
import com.honeywell.licensing.LicenseManager;

import java.util.Locale;

public class SSLicenseMgr implements Runnable {

	static private final String TAG = "SSLicenseMgr";
	public static final String SS_FEATURE_NAME = "smartsystems.management.d";

	/**
	 * Static, so it holds the thread of the most recent start across all instances, and close
	 * interrupts that one.
	 */
	private static Thread mThread;
	private LicenseManager mLicenseManager = null;

	private boolean mRun = false;
	/**
	 * Written by the broadcast receiver and by the license callback; run reads it once after its
	 * wait.
	 */
	private boolean mHasLicense = false;
	private final Context mContext;

	public static final String ACTION_LICENSE_INSTALLED = "com.honeywell.licenseservice.intent.action.LICENSE_INSTALLED";
	private static final String EXTRA_FEATURE = "com.honeywell.licenseservice.intent.extra.FEATURE";

	/**
	 * Only broadcasts whose FEATURE extra equals SS_FEATURE_NAME set the flag; other features are
	 * ignored.
	 */
	private BroadcastReceiver mLicenseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (ACTION_LICENSE_INSTALLED.equals(action)) {
				Logger.i(TAG, "mLicenseReceiver received license installed");
				String feature = intent.getStringExtra(EXTRA_FEATURE);
				if (feature != null && feature.equals(SS_FEATURE_NAME)) {
					Logger.d(TAG, "SS management licensed installed");
					mHasLicense = true;
				}
			}
		}
	};

	public SSLicenseMgr(Context c) {
		mContext = c;
		mLicenseManager = new LicenseManager(mContext);
		final IntentFilter theFilter = new IntentFilter();
		theFilter.addAction(ACTION_LICENSE_INSTALLED);
		// RECEIVER_EXPORTED lets broadcasts sent by other apps, such as the license service, reach
		// this receiver; it stays registered until close.
		mContext.registerReceiver(mLicenseReceiver, theFilter, Context.RECEIVER_EXPORTED);

	}

	public void start(){
		Logger.i(TAG, "start");

		mThread = new Thread(this);
		mThread.start();
	}

	public void stop(){
		Logger.i(TAG, "stop");
		close();
	}

	public void run() {
		mRun = true;

		try{
			// Looper.prepare attaches a Looper to this new thread; calling it twice on one thread
			// throws RuntimeException.
			Looper.prepare();
			checkLicense(SS_FEATURE_NAME);

			String str;

			// The three-second pause gives the asynchronous callback or a broadcast time to set
			// mHasLicense before it is sampled; an interrupt from close during the sleep lands in
			// the catch.
			Thread.sleep(3000);

			// license state as seen after the initial wait
			boolean hasLicense = mHasLicense;
			if(hasLicense) {
				str = "we already have a management license";
				Logger.i(TAG, str);
				return;
			}

			// Keeps looping until close sets mRun to false.
			while (mRun) {
				if (SSClientService.isConnected() && hasLicense) {
					str = InfoFields.getMessage("Connected");
					SSClientService.sendMsg(str, "SS_ASSET_GROUP");
				}
			}
		}catch (Exception e) {
			Logger.e(TAG, "Exception - " + e.toString());
		}
	}

	/**
	 * A second call finds the receiver already unregistered, which is logged, and mLicenseManager
	 * already null, so nothing further is released.
	 */
	public void close() {
		try {
			mContext.unregisterReceiver(mLicenseReceiver);
		} catch (Exception ex) {
			Logger.d(TAG, "unregisterReceiver failed, " + mLicenseReceiver.toString());
		}

		mRun = false;

		if(mThread != null)
			mThread.interrupt();

		if (mLicenseManager != null) {
			mLicenseManager.close();
			mLicenseManager = null;
		}
	}

	/**
	 * Requests version 1.0 of the feature without demo mode; the result arrives through the
	 * callback, so mHasLicense may still be false when this returns, and status code 0 counts as
	 * granted. Must not run after close, which sets mLicenseManager to null.
	 */
	public void checkLicense(String licenseName) {
		Logger.i(TAG,"++checklicense requesting: " + licenseName);

		mLicenseManager.obtainLicense(licenseName, "1.0", false, new LicenseCallback() {
			@Override
			public void onLicense(int statusCode, String feature, License license, int daysUntilGraceExpiration) {
				Logger.d(TAG,String.format(Locale.ENGLISH, "obtainLicense feature:%s requestDemo:false code:%d", feature, statusCode));
				if (statusCode == 0) {
					mHasLicense = true;
				}
			}
		});

		Logger.i(TAG,"--checklicense");

	}
}
