package com.honeywell.tools.honeywelloiprovidercontract.asyncchannel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.honeywell.tools.honeywelloiprovidercontract.HoneywellOIProviderContract;
import com.honeywell.tools.honeywelloiprovidercontract.constants.IConstants;
import com.honeywell.tools.honeywelloiprovidercontract.interfaces.IHandlerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The caller app's side of the channel to the provider: gets the provider's messenger, asks it for
 * a full connection and hands every reply to the callback on the given looper. Requests sent
 * before the provider has answered the connection wait until it has.
 */
public class AsyncChannelWrapper implements IConstants {

    // the channel messages the provider's side uses
    private static final int CMD_CHANNEL_FULL_CONNECTION = 69633;
    private static final int CMD_CHANNEL_FULLY_CONNECTED = 69634;
    private static final int CMD_CHANNEL_DISCONNECTED = 69636;
    private static final int STATUS_SEND_UNSUCCESSFUL = 2;
    private static final int STATUS_REMOTE_DISCONNECTION = 4;

    private final Messenger mDstMessenger;
    private final Messenger mSrcMessenger;
    private final Handler mHandler;
    private final List<Message> mPending = new ArrayList<>();
    private boolean mConnected = false;

    private AsyncChannelWrapper(Messenger dstMessenger, Looper looper, final IHandlerCallback callback) {
        mDstMessenger = dstMessenger;
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CMD_CHANNEL_FULLY_CONNECTED:
                        onConnected();
                        callback.onChannelConnected();
                        break;
                    case CMD_CHANNEL_DISCONNECTED:
                        Log.d(TAG, "channel disconnected " + msg.arg1);
                        synchronized (mPending) {
                            mConnected = false;
                        }
                        callback.onChannelDisconnected();
                        break;
                    default:
                        callback.handleMessage(msg);
                        break;
                }
            }
        };
        mSrcMessenger = new Messenger(mHandler);
    }

    /**
     * Sends a service request; key comes back in arg2 of each reply.
     */
    public void sendMessage(int key, Bundle bundle) {
        Message msg = Message.obtain(null, HoneywellOIProviderContract.CMD_SERVICE_REQUEST, 0, key, bundle);
        synchronized (mPending) {
            if (!mConnected) {
                mPending.add(msg);
                return;
            }
        }
        send(msg);
    }

    private void onConnected() {
        List<Message> pending;
        synchronized (mPending) {
            mConnected = true;
            pending = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Message msg : pending) {
            send(msg);
        }
    }

    private void send(Message msg) {
        msg.replyTo = mSrcMessenger;
        try {
            mDstMessenger.send(msg);
        } catch (RemoteException e) {
            mHandler.obtainMessage(CMD_CHANNEL_DISCONNECTED, STATUS_SEND_UNSUCCESSFUL, 0).sendToTarget();
        }
    }

    private void connect() throws RemoteException {
        mDstMessenger.getBinder().linkToDeath(() -> mHandler.obtainMessage(
                CMD_CHANNEL_DISCONNECTED, STATUS_REMOTE_DISCONNECTION, 0).sendToTarget(), 0);
        Message msg = Message.obtain(null, CMD_CHANNEL_FULL_CONNECTION);
        msg.replyTo = mSrcMessenger;
        mDstMessenger.send(msg);
    }

    public static final class Builder {

        public Builder() {
        }

        /**
         * Asks the provider for its messenger and for a full connection. Throws if the provider
         * refuses the caller or cannot be reached.
         */
        public AsyncChannelWrapper build(Context context, Looper looper, IHandlerCallback callback)
                throws RemoteException {
            Bundle result = context.getContentResolver().call(HoneywellOIProviderContract.getContentUri(),
                    "honeywelloi:getmessenger", null, null);
            Messenger messenger = result == null ? null : result.getParcelable("get_messenger");
            if (messenger == null) {
                throw new RemoteException("no messenger from provider");
            }
            AsyncChannelWrapper asyncChannelWrapper = new AsyncChannelWrapper(messenger, looper, callback);
            asyncChannelWrapper.connect();
            return asyncChannelWrapper;
        }
    }
}
