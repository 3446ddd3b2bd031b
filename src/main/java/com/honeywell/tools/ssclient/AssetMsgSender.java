/*
 * Sends a "Connected" asset message to group SS_ASSET_GROUP on a background thread every
 * configured number of minutes while the service is connected. An interval of zero or less starts
 * no thread. The sender registers with Config and restarts itself when the interval setting
 * changes.
 */
package com.honeywell.tools.ssclient;

import android.os.Looper;

public class AssetMsgSender implements Runnable, ConfigCallback{
	
	private static final String TAG="AssetMsgSender";
	
	/**
	 * Static, so stop interrupts whichever thread was started last.
	 */
	private static Thread mThread;
	private boolean mRun= false;
	private int mMinutes=0;
	
	private Config mCfg=null;
	
	public AssetMsgSender(){
		
	}
	
	public void start(){
		Logger.i(TAG, "start");
		// Config is created only once, which registers this object for callbacks a single time.
		if(null == mCfg)
			mCfg= new Config(Utils.getContext(), this);
		mMinutes= mCfg.getAssMsgSendInterval();
		Logger.i(TAG, "Sending ass msg every "+mMinutes + " minutes");
		if(mMinutes >0){
			mThread= new Thread(this);
			mThread.start();
		}
	}
	
	public void stop(){
		Logger.i(TAG, "stop");
		mRun= false;
		if(null != mThread)
			mThread.interrupt();
	}
	
	public void run() {
		mRun= true;
		try{
			Looper.prepare();
			while(mRun){
				Logger.i(TAG, "Waiting to send asset msg");
				// 5 minutes sleeps 300000 ms. The wait comes before the send, so the first message
				// goes out one full interval after start.
				Thread.sleep(mMinutes * 1000 * 60);	// sleep
				if(SSClientService.isConnected()){
					SSClientService.sendMsg(InfoFields.getMessage("Connected"), "SS_ASSET_GROUP");
				}
			}
		}catch(InterruptedException ie){
			Logger.i(TAG, "Interrupted, thread exiting");
		} catch (Exception e) {
			Logger.e(TAG, "Exception - "+ e.toString());
		}
	}

	@Override
	public void callbackConfigReceiver(String sItem) {
		
		Logger.i(TAG, "callbackConfigReceiver for "+ sItem);
		if(sItem.equals(Config.ASSMSG_SEND_INTERVAL)){
			// Stop the sender and restart
			Config cfg= new Config();
			// Restarts only when the stored interval differs from the running one and the agent is
			// enabled, with a 2-second pause between stop and start.
			if(mMinutes != cfg.getAssMsgSendInterval() && cfg.getEnableAgent()){	
				Logger.i(TAG, "resetting assmsg send interval to - "+ cfg.getAssMsgSendInterval());
					stop();
					try {
						Thread.sleep(2000);
						start();
					} catch (Exception e) {
						Logger.e(TAG, "callbackConfigReceiver, Exception - "+ e.toString());
					} 
				}
			}
		}
}
