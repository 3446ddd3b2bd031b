/*
 * Keeps the agent's settings in the private "SSClient" preferences file. Each getter reads its key
 * and falls back to the matching field's initial value, and each setter writes with a synchronous
 * commit. setConfigValue turns an incoming string key and value into a typed setter call and then
 * notifies every registered ConfigCallback with the key. The callback list is static, so any
 * Config built with a callback joins one list that every instance notifies.
 */
package com.honeywell.tools.ssclient;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

////////////////////////////////////////////////////////////////////////////////////////////
// Storing and retrieving config values is done via shared preferences
////////////////////////////////////////////////////////////////////////////////////////////
public class Config {
	
	private static final String TAG= "Config"; 
	public static final String SUBSYSTEM= "SSClient";	// Node name for Config data
	
	// Config keys
	private static final String FIRST_BOOT= "FirstBoot";
	private static final String UDP_LISTEN_PORT= "UdpListenPort";
	private static final String SERVER_PORT= "ServerPort";
	public static final String SERVER_IP= "ServerIP";
	private static final String SERVER_CERT_NAME= "ServerCertName";
	private static final String CLIENT_CERT_NAME= "ClientCertName";
	private static final String SOCKET_READ_TIMEOUT="SocketReadTimeout";
	public static final String ASSMSG_SEND_INTERVAL="AssetMsgSendInterval";
	private static final String SSL_PROVISIONED= "SSLProvisioned";
	public static final String ENABLE_RECEIVE_BROADCAST= "EnableReceiveBroadcast";
	public static final String BROADCAST_NAME= "BroadcastName";
	public static final String ENABLE_AGENT="Enable";
	
	public static final String SS_NO_FOLDERNAME="SSDoNotUseThisFolderNameSS";
	public static final String SS_FOLDER_NAME="FolderName";
		
	private Context mCtx=null;
	
	/**
	 * Static: registrations from every instance stay for the life of the process, and any
	 * instance's setConfigValue reaches them all.
	 */
	private static ArrayList<ConfigCallback> mCallbackList= new ArrayList<ConfigCallback>();
	
	// Config values
	private boolean mSSLProvisioned= false;
	private boolean mEnableReceiveBroadcast= true;
	private String mBroadcastName= "INTERMEC";
	private boolean mEnableAgent= true;
	private String mClientCertName="ClientCert.pfx";
	private String mServerCertName= "";	
	private int mUdpListenPort= 49111;
	private int mServerPort= 62242;
	private String mServerIP= "";
	private int mAssMsgSendInterval= 0;
	private int mSocketReadTimeout=30;
	private String mSSFolderName="";
	
	public Config(){
		mCtx= Utils.getContext();
	}
	
	public Config(Context ctx){
		mCtx= ctx;
	}
	
	public Config(Context ctx, ConfigCallback cfgCallback){
		mCtx= ctx;
		// A null callback is skipped; the same callback added twice is notified twice.
		if(null != cfgCallback)
			mCallbackList.add(cfgCallback);
	}

	/***********************************************************************************************
	 *** Public routine to set a named config value.
	 **********************************************************************************************/
	public void setConfigValue(String sKey, String sVal){

		if(null ==sKey){
			Logger.w(TAG, "setConfigValue - null key");
			return;
		}
		if(null == sVal){
			Logger.w(TAG, "setConfigValue - null value");
			return;
		}
		
		try{
			Logger.i(TAG, "setConfigValue - Key, Value = "+sKey +", "+ sVal);
			if(sKey.equals(Config.ENABLE_AGENT)){
				// Only "1" enables; any other text, for example "true", disables.
				if(sVal.equals("1"))
					this.setEnableAgent(true); 
				else
					this.setEnableAgent(false);
			}else if(sKey.equals(Config.ENABLE_RECEIVE_BROADCAST)){
				if(sVal.equals("1"))
					this.setEnableReceiveBroadcast(true); 
				else
					this.setEnableReceiveBroadcast(false);
			}else if(sKey.equals(Config.ASSMSG_SEND_INTERVAL)){
				// Parsed in base 10. Text such as "five" throws NumberFormatException, which is
				// caught below before any callback fires.
				this.setAssMsgSendInterval(Integer.parseInt(sVal, 10));
			}else if(sKey.equalsIgnoreCase(Config.BROADCAST_NAME)){
				this.setBroadcastName(sVal);
			}
			else if(sKey.equals(Config.SERVER_IP)){
				this.setServerIp(sVal);
			}
			else if(sKey.equals(Config.SS_FOLDER_NAME)){
				this.setSSFolderName(sVal);
			}
			// Fires for every key, even one no branch stores (for example "ServerPort"), so
			// callbacks can run while nothing changed.
			fireCallbacks(sKey);
		}catch(Exception ex){
			Logger.e(TAG, "setConfigValue exception - "+ ex.toString());
		}
	}
	
	private void fireCallbacks(String sItem){
		try{
			// Iterates over a copy so a callback that registers another Config callback does not
			// disturb the loop. Because the try surrounds the whole loop, one throwing callback
			// stops the remaining ones.
			for(ConfigCallback cb : new ArrayList<ConfigCallback>(mCallbackList)){
				Logger.i(TAG, "fireCallbacks for "+ sItem);
				cb.callbackConfigReceiver(sItem);
			}
		}catch(Exception ex){
			Logger.e(TAG, "Exception - "+ ex.toString());
		}
	}

	//*********************** Getters	*********************************//	
	
	public int getUdpListenPort(){
		return getInt(UDP_LISTEN_PORT, this.mUdpListenPort);
	}

	public int getServerPort(){
		return getInt(SERVER_PORT, this.mServerPort);
	}
	
	public int getSocketReadTimeout(){
		return getInt(SOCKET_READ_TIMEOUT, this.mSocketReadTimeout);
	}
	
	public int getAssMsgSendInterval(){
		// The default of 0 keeps AssetMsgSender from starting its thread.
		return getInt(ASSMSG_SEND_INTERVAL, this.mAssMsgSendInterval);
	}
	
	public boolean getEnableReceiveBroadCast(){
		return getBoolean(ENABLE_RECEIVE_BROADCAST, this.mEnableReceiveBroadcast);
	}
	
	public boolean getEnableAgent(){
		return getBoolean(ENABLE_AGENT, this.mEnableAgent);
	}
	
	public String getClientCertName(){
		return getString(CLIENT_CERT_NAME, this.mClientCertName);
	}
	
	public String getServerCertName(){
		return getString(SERVER_CERT_NAME, this.mServerCertName);
	}
	
	public String getServerIp(){
		return getString(SERVER_IP, this.mServerIP);
	}
	
	public String getBroadcastName(){
		return getString(BROADCAST_NAME, this.mBroadcastName);
	}
	
	public String getSSFolderName(){
		return getString(SS_FOLDER_NAME, this.mSSFolderName);
	}
	
	public boolean getFirstBoot(){
		return getBoolean(FIRST_BOOT, true); // by default app starts for the
												// very first time
	}
	
	
	
	//*********************** Setters	*********************************//	
	public void setFirstBoot(boolean fb){
		putBoolean(FIRST_BOOT, fb);
	}
	public void setUdpListenPort(int iPort){
		putInt(UDP_LISTEN_PORT, iPort);
	}
	public void setServerPort(int iPort){
		putInt(SERVER_PORT, iPort);
	}

	public void setSocketReadTimeout(int iTimeout){
		putInt(SOCKET_READ_TIMEOUT, iTimeout);
	}
	
	public void setAssMsgSendInterval(int iInterval){
		putInt(ASSMSG_SEND_INTERVAL, iInterval);
	}
	
	public void setEnableAgent(boolean bState){
		putBoolean(ENABLE_AGENT, bState);
	}
	
	public void setEnableReceiveBroadcast(boolean bState){
		putBoolean(ENABLE_RECEIVE_BROADCAST, bState);
	}
	
	public void setClientCertName(String sVal){
		putString(CLIENT_CERT_NAME, sVal);
	}
	
	public void setServerCertName(String sVal){
		putString(SERVER_CERT_NAME, sVal);
	}

	public void setServerIp(String ip){
		
		String oldIp= getServerIp();
		
		if(null == ip) { // remove cert
			this.setServerCertName("");
		}else if(!ip.equals(oldIp)){	// remove cert
			this.setServerCertName("");
		}
		putString(SERVER_IP, ip);
	}

	public boolean getCompressionEnabled(){
		// Always true; nothing is stored for this setting.
		return true; // TODO: Config value for compression
	}
	
	public void setBroadcastName(String sVal){
		putString(BROADCAST_NAME, sVal);
	}
	
	public void setSSFolderName(String folderName){
		// The field is updated, but getSSFolderName still reads the preferences file.
		this.mSSFolderName= folderName;;
		putString(SS_FOLDER_NAME, folderName);
	}
	
	//*************** Misc helper routines **************** //
	private int getInt(String key, int iDefault){
		SharedPreferences settings = mCtx.getSharedPreferences(SUBSYSTEM, Context.MODE_PRIVATE);
		return settings.getInt(key, iDefault);
	}
	
	private boolean getBoolean(String key, boolean bDefault){
		SharedPreferences settings = mCtx.getSharedPreferences(SUBSYSTEM, Context.MODE_PRIVATE);
		return settings.getBoolean(key, bDefault);
	}
	
	private String getString(String key, String sDefault){
		// With no context the result is "", whatever default was passed.
		if(null == mCtx){
			Logger.d(TAG, "context is null");
			return "";
		}
		SharedPreferences settings = mCtx.getSharedPreferences(SUBSYSTEM, Context.MODE_PRIVATE);
		return settings.getString(key, sDefault);
	}
	
	private void putInt(String key, int iValue){
		Logger.i(TAG, "putInt - "+ key +", "+ iValue);
		SharedPreferences settings = mCtx.getSharedPreferences(SUBSYSTEM, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, iValue);
        editor.commit();
	}
	
	private void putBoolean(String key, boolean bValue){
		Logger.i(TAG, "putBoolean - "+ key +", "+ bValue);
		SharedPreferences settings = mCtx.getSharedPreferences(SUBSYSTEM, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, bValue);
        editor.commit();
	}
	
	private void putString(String key, String sValue){
		Logger.i(TAG, "putString - "+ key +", "+ sValue);
		SharedPreferences settings = mCtx.getSharedPreferences(SUBSYSTEM, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, sValue);
        editor.commit();
	}
}
