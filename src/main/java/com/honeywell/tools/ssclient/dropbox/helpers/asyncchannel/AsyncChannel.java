package com.honeywell.tools.ssclient.dropbox.helpers.asyncchannel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import timber.log.Timber;

/**
 * One end of a message channel between a local handler and a remote messenger. connect tells the
 * local handler CMD_CHANNEL_HALF_CONNECTED (obj this channel, replyTo the remote messenger); a lost
 * remote or a failed send gives CMD_CHANNEL_DISCONNECTED.
 */
public class AsyncChannel {

    private static final int BASE = 69632;
    public static final int CMD_CHANNEL_HALF_CONNECTED = BASE;
    public static final int CMD_CHANNEL_FULL_CONNECTION = BASE + 1;
    public static final int CMD_CHANNEL_FULLY_CONNECTED = BASE + 2;
    public static final int CMD_CHANNEL_DISCONNECTED = BASE + 4;

    public static final int STATUS_SUCCESSFUL = 0;
    public static final int STATUS_SEND_UNSUCCESSFUL = 2;
    public static final int STATUS_REMOTE_DISCONNECTION = 4;

    private Handler mSrcHandler;
    private Messenger mSrcMessenger;
    private Messenger mDstMessenger;

    public AsyncChannel() {
    }

    public void connect(Context srcContext, Handler srcHandler, Messenger dstMessenger) {
        mSrcHandler = srcHandler;
        mSrcMessenger = new Messenger(srcHandler);
        mDstMessenger = dstMessenger;
        try {
            mDstMessenger.getBinder().linkToDeath(
                    () -> replyToSrc(CMD_CHANNEL_DISCONNECTED, STATUS_REMOTE_DISCONNECTION, null), 0);
        } catch (RemoteException e) {
            replyToSrc(CMD_CHANNEL_HALF_CONNECTED, STATUS_REMOTE_DISCONNECTION, this);
            return;
        }
        replyToSrc(CMD_CHANNEL_HALF_CONNECTED, STATUS_SUCCESSFUL, this);
    }

    public void sendMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.replyTo = mSrcMessenger;
        try {
            mDstMessenger.send(msg);
        } catch (RemoteException e) {
            replyToSrc(CMD_CHANNEL_DISCONNECTED, STATUS_SEND_UNSUCCESSFUL, null);
        }
    }

    public void replyToMessage(Message srcMsg, Message dstMsg) {
        dstMsg.replyTo = mSrcMessenger;
        try {
            srcMsg.replyTo.send(dstMsg);
        } catch (RemoteException e) {
            Timber.e(e, "replyToMessage failed");
        }
    }

    private void replyToSrc(int what, int status, Object obj) {
        Message msg = mSrcHandler.obtainMessage(what, status, 0, obj);
        msg.replyTo = mDstMessenger;
        mSrcHandler.sendMessage(msg);
    }
}
