package com.honeywell.tools.ssclient.remoteControl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.Logger;

public class ScreenShotBroadcastReceiver extends BroadcastReceiver implements IRVConstants{
    private static final String TAG = "ScreenShotBroadcastReceiver";

    public void onReceive(Context context, Intent intent) {
    	Logger.d(TAG,"onReceive Intent: " + intent.toString());
    	String strAction = intent.getAction();
		if (TextUtils.isEmpty(strAction))
			return;
		try {
    	if (strAction.contains("com.honeywell.intent.action.START_RECORD")) {
			try {
				context.startActivity(new Intent(context,RCActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("resultCode",1).putExtra("resultIntent","com.honeywell.intent.action.START_RECORD").putExtra("remoteconnectionmedium", "StagingHub"));
			} catch (Exception e) {
				Logger.e(TAG,"Exception - "+ e.toString());
			}
    	}
    	else if (strAction.contains("com.honeywell.intent.action.STOP_RECORD")) {
    	}
		}
		catch (Exception e)
		{
			Logger.e(TAG,"ScreenShotBroadcastReceiver Exception -  "+  e.toString());
		}
    }
}
