package com.honeywell.tools.ssclient.remoteControl;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.widget.Toast;

import com.honeywell.tools.ssclient.Logger;

/**
 * Exists only to get screen capture consent and pass it, with the connection extras from the
 * launching intent, to ScreenshotService; it always finishes afterwards.
 */
public class RCActivity extends Activity implements IRVConstants
{

    private static final String TAG = "RCActivity";
    private String sIp = "1.2.3.4"; //ip any default value to be safe
    private String sPort = "9002";
    private String mRemoteUrl;
    private String mRequestId;
    private String mScheduleVersion;
    private String mDeviceId;
    private String mURIS;
    private String mRemoteconnMedium;
    private String mUser;
    private String mPwd;
    private MediaProjectionManager mgr = null;
    private static final int REQUEST_SCREENSHOT = 59706;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate");
        mgr = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        sIp = getIntent().getStringExtra("IpAddr");
        sPort = getIntent().getStringExtra("Port");
        mRemoteUrl = getIntent().getStringExtra("remote-url");
        mRequestId = getIntent().getStringExtra("requestId");
        mScheduleVersion = getIntent().getStringExtra("scheduledVersion");
        mDeviceId = getIntent().getStringExtra("deviceuniqueid");
        mRemoteconnMedium = getIntent().getStringExtra("remoteconnectionmedium");
        mURIS = getIntent().getStringExtra("uris");
        mUser = getIntent().getStringExtra("userName");
        mPwd = getIntent().getStringExtra("secretKey");
    }

    protected void onStart()
    {
        super.onStart();
        Logger.i(TAG, "onStart");
        // The consent result comes back to onActivityResult under REQUEST_SCREENSHOT.
        startActivityForResult(mgr.createScreenCaptureIntent(), REQUEST_SCREENSHOT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_SCREENSHOT)
        {
            if (resultCode == RESULT_OK)
            {
                // The extra keys must match those read in onCreate; resultCode and resultIntent
                // carry the capture consent itself.
                Intent i =
                        new Intent(this, ScreenshotService.class)
                                .putExtra("resultCode", resultCode)
                                .putExtra("resultIntent", data)
                                .putExtra("IpAddr", sIp)
                                .putExtra("Port", sPort)
                                .putExtra("remote-url", mRemoteUrl)
                                .putExtra("requestId", mRequestId)
                                .putExtra("scheduledVersion", mScheduleVersion)
                                .putExtra("deviceuniqueid", mDeviceId)
                                .putExtra("remoteconnectionmedium", mRemoteconnMedium)
                                .putExtra("uris", mURIS)
                                .putExtra("userName", mUser)
                                .putExtra("secretKey", mPwd);
                Logger.d(TAG, "onActivityResult - " + data.toString()
                        + ", Action=" + data.getAction() + ", " + data.getDataString());
                // A failure to start the service is logged and shown to the user; the activity
                // still finishes.
                try {
                    // From Android 10, a media projection has to run in a foreground service, so
                    // the service is started as one there.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                    {
                        startForegroundService(i);
                    }
                    else
                    {
                        startService(i);
                    }

                }
                catch (Exception ex)
                {
                    Logger.i(TAG, "Failed to start ScreenshotService: " + ex);
                    Toast.makeText(this, "Remote session could not be started", Toast.LENGTH_LONG).show();
                }
            }
        }
        // Also reached on denial, on cancellation and for any other request code.
        finish();
    }
}
