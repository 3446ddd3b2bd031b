/*
 * Sends service requests over an AsyncChannelWrapper and routes each reply to the listener of the
 * request it belongs to. Every request is given a positive listener key, and the listener and
 * request are stored under that key in two parallel maps guarded by mMapLock. The key travels with
 * the outgoing message and comes back in msg.arg2, where handleMessage uses it to find the
 * listener and the request. A failure, a success or a failed next step removes both entries before
 * the listener is called. Instances come only from Builder, which builds the channel after the
 * processor and then attaches it.
 */
package com.honeywell.tools.honeywelloiprovidercontract.processors;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.honeywell.tools.honeywelloiprovidercontract.HoneywellOIProviderContract;
import com.honeywell.tools.honeywelloiprovidercontract.HoneywellOIProviderContract.ServiceRequestListener;
import com.honeywell.tools.honeywelloiprovidercontract.asyncchannel.AsyncChannelWrapper;
import com.honeywell.tools.honeywelloiprovidercontract.constants.IConstants;
import com.honeywell.tools.honeywelloiprovidercontract.helpers.BundleUtils;
import com.honeywell.tools.honeywelloiprovidercontract.interfaces.IHandlerCallback;
import com.honeywell.tools.honeywelloiprovidercontract.interfaces.IPutFileProcessor;
import com.honeywell.tools.honeywelloiprovidercontract.models.PutFileForAssetSyncRequest;
import com.honeywell.tools.honeywelloiprovidercontract.models.ServiceRequest;

public class ServiceRequestProcessor implements IConstants, IHandlerCallback {

    private static final boolean DBG = true;
    /**
     * Sentinel returns of putListener; real keys start at 1 and never take the value 0.
     */
    private static final int INVALID_LISTENER_KEY = 0;
    private static final int BUSY_LISTENER_KEY = -1;

    private final String mPackageName;
    /**
     * mListenerMap and mServiceMap always gain and lose the same key together under mMapLock.
     */
    private final SparseArray<ServiceRequestListener> mListenerMap = new SparseArray<>();
    private final SparseArray<ServiceRequest> mServiceMap = new SparseArray<>();

    private final Object mMapLock = new Object();

    private boolean mIsConnected = false;
    /**
     * Next key to hand out; putListener advances it once per accepted request.
     */
    private int mListenerKey = 1;

    /**
     * Keeps the id of the latest sent request; terminal replies reset it to an empty string.
     */
    private final ServiceRequestNextHandler mServiceRequestNextHandler;
    private AsyncChannelWrapper mAsyncChannelWrapper;

    /**
     * The channel is set after construction, so this object cannot send until Builder has attached
     * it.
     */
    private ServiceRequestProcessor(Context context) {
        mPackageName = context.getPackageName();
        mServiceRequestNextHandler = new ServiceRequestNextHandler();
    }

    private void setAsyncChannelWrapper(AsyncChannelWrapper asyncChannelWrapper) {
        mAsyncChannelWrapper = asyncChannelWrapper;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Checks run in order: a null request, then a null listener, then a listener still mapped to a
     * request that has not ended, and each throws IllegalArgumentException. Otherwise the request
     * goes in a Bundle under "service_request" together with its key.
     */
    public synchronized void sendRequestForService(ServiceRequest serviceRequest
            , ServiceRequestListener listener) throws IllegalArgumentException {
        /* Check input */
        if (serviceRequest == null) {
            throw new IllegalArgumentException("null ServiceRequest");
        } else {
            int listenerKey = putListener(listener, serviceRequest);
            if (listenerKey == INVALID_LISTENER_KEY) {
                throw new IllegalArgumentException("null ServiceRequestListener");
            } else if (listenerKey == BUSY_LISTENER_KEY) {
                throw new IllegalArgumentException("listener already in use");
            } else {
                mServiceRequestNextHandler.setRequestId(serviceRequest.getRequestId());
                Bundle sendBundle = new Bundle();
                sendBundle.putParcelable("service_request", serviceRequest);
                mAsyncChannelWrapper.sendMessage(listenerKey, sendBundle);
            }
        }
    }

    /**
     * Example: with the counter at 1, a new listener gets key 1 and the counter becomes 2; passing
     * that same listener again before its request ends returns -1 and stores nothing.
     */
    private int putListener(ServiceRequestListener listener, ServiceRequest serviceRequest) {
        if (listener == null) {
            return INVALID_LISTENER_KEY;
        } else {
            synchronized (mMapLock) {
                int listenerKey;
                // SparseArray.indexOfValue does a linear search that compares values by reference,
                // so only the same listener object counts as busy.
                if (mListenerMap.indexOfValue(listener) == -1) {
                    do {
                        listenerKey = mListenerKey;
                        mListenerKey++;
                    } while (listenerKey == INVALID_LISTENER_KEY);

                    mListenerMap.put(listenerKey, listener);
                    mServiceMap.put(listenerKey, serviceRequest);
                    return listenerKey;
                } else {
                    return BUSY_LISTENER_KEY;
                }
            }
        }
    }

    private ServiceRequestListener getListener(int listenerKey) {
        if (listenerKey == INVALID_LISTENER_KEY) {
            return null;
        } else {
            synchronized (mMapLock) {
                return mListenerMap.get(listenerKey);
            }
        }
    }

    /**
     * Key 0 is never stored, so it yields null here just as an unknown key does.
     */
    private ServiceRequest getServiceRequest(int serviceRequestKey) {
        synchronized (mMapLock) {
            return mServiceMap.get(serviceRequestKey);
        }
    }

    private void removeListener(int listenerKey) {
        if (listenerKey == INVALID_LISTENER_KEY) {
            return;
        } else {
            synchronized (mMapLock) {
                mListenerMap.remove(listenerKey);
                mServiceMap.remove(listenerKey);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.arg2 is the listener key; a reply whose key is unknown or already removed is dropped
        // without any callback.
        ServiceRequestListener listener = getListener(msg.arg2);
        if (listener != null) {
            ServiceRequest serviceRequest = getServiceRequest(msg.arg2);

            switch (msg.what) {
                case HoneywellOIProviderContract.SERVICE_REQUEST_QUEUED:
                    listener.onServiceRequestQueued(serviceRequest.getRequestId());
                    break;
                case HoneywellOIProviderContract.SERVICE_REQUEST_STARTED:
                    listener.onServiceRequestStarted(serviceRequest.getRequestId());
                    break;
                // For a download reply, msg.arg1 holds the value passed on to the listener.
                case HoneywellOIProviderContract.SERVICE_REQUEST_DOWNLOAD:
                    listener.onServiceRequestDownload(
                            serviceRequest.getRequestId(), msg.arg1);
                    break;
                case HoneywellOIProviderContract.SERVICE_REQUEST_NEXT:
                    // A false result resets the next-step state, drops the mapping and reports
                    // failure with code 11.
                    if (!mServiceRequestNextHandler.onServiceRequestNext(serviceRequest, listener)) {
                        mServiceRequestNextHandler.reset();
                        removeListener(msg.arg2);
                        listener.onStopServiceRequestFailed(
                                serviceRequest.getRequestId(), 11);
                    }
                    break;
                case HoneywellOIProviderContract.SERVICE_REQUEST_FAILED:
                    // Removing the mapping before the callback lets the listener send a new
                    // request from inside the callback without being rejected as busy.
                    mServiceRequestNextHandler.reset();
                    removeListener(msg.arg2);
                    listener.onStopServiceRequestFailed(serviceRequest.getRequestId(), msg.arg1);
                    break;
                case HoneywellOIProviderContract.SERVICE_REQUEST_SUCCESS:
                    mServiceRequestNextHandler.reset();
                    removeListener(msg.arg2);
                    // msg.obj carries an optional result Bundle whose
                    // "service_request_result_type" entry names the type stored under
                    // "service_request_result".
                    Bundle resultsBundle = (Bundle) msg.obj;
                    if (resultsBundle == null) {
                        listener.onServiceRequestSuccessNoResult(serviceRequest.getRequestId());
                    } else {
                        String clsName = resultsBundle.getString("service_request_result_type");
                        if (clsName == null || TextUtils.isEmpty(clsName)) {
                            listener.onServiceRequestSuccessNoResult(serviceRequest.getRequestId());
                        } else {
                            Object result;
                            switch (clsName) {
                                case "java.lang.String":
                                    result = resultsBundle.getString("service_request_result");
                                    listener.onServiceRequestSuccess(
                                            serviceRequest.getRequestId(), (String) result);
                                    break;
                                case "java.lang.Integer":
                                    result = resultsBundle.getInt("service_request_result");
                                    listener.onServiceRequestSuccess(
                                            serviceRequest.getRequestId(), (int) result);
                                    break;
                                case "java.lang.Boolean":
                                    result = resultsBundle.getBoolean("service_request_result");
                                    listener.onServiceRequestSuccess(
                                            serviceRequest.getRequestId(), (boolean) result);
                                    break;
                                case "android.os.Bundle":
                                    Bundle bundle = new Bundle();
                                    // The Bundle returned by deepCopy loses its type entry, so the
                                    // listener receives only the result entries.
                                    result = BundleUtils.deepCopy(resultsBundle, bundle);
                                    ((Bundle) result).remove("service_request_result_type");
                                    listener.onServiceRequestSuccess(
                                            serviceRequest.getRequestId(), (Bundle) result);
                                    break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onChannelConnected() {
        mIsConnected = true;
    }

    /**
     * Each listener still in the map is told of the disconnect with an empty request id, because
     * the request is not looked up here.
     */
    @Override
    public void onChannelDisconnected() {
        this.mIsConnected = false;
        synchronized (mMapLock) {
            for (int i = 0; i < this.mListenerMap.size(); ++i) {
                int mapKey = this.mListenerMap.keyAt(i);
                HoneywellOIProviderContract.ServiceRequestListener listener
                        = this.mListenerMap.get(mapKey);
                if (listener != null) {
                    listener.onStopServiceRequestFailed("", HoneywellOIProviderContract.SERVICE_REQUEST_CHANNEL_DISCONNECTED);
                }
            }
        }
    }

    /**
     * Holds the state used while the remote side asks for next steps during a request; mRequestId
     * is volatile so that a write made on one thread is visible on another.
     */
    private static final class ServiceRequestNextHandler {

        private volatile String mRequestId;

        ServiceRequestNextHandler() {
        }

        void reset() {
            mRequestId = "";
        }

        void setRequestId(String requestId) {
            mRequestId = requestId;
        }

        /**
         * Returns false, which fails the request, if its id is empty. Otherwise runs processNext
         * for the request that the reply belongs to.
         */
        boolean onServiceRequestNext(ServiceRequest serviceRequest
                , ServiceRequestListener listener) {
            if (!TextUtils.isEmpty(serviceRequest.getRequestId())) {
                return processNext(serviceRequest);
            } else {
                return false;
            }
        }

        /**
         * Only "PUTFILEFORASSETSYNC" has a next step: the request is cast to
         * PutFileForAssetSyncRequest and its file is written through a new PutFileProcessor, and
         * that result decides the outcome. Any other command returns true, so the request stays
         * open.
         */
        private boolean processNext(ServiceRequest serviceRequest) {
            String cn = serviceRequest.getCommandName();

            switch (cn) {
                case "PUTFILEFORASSETSYNC":
                    IPutFileProcessor p = new PutFileProcessor();
                    return ((PutFileForAssetSyncRequest) serviceRequest).putFile(p);
                default:
                    break;
            }
            return true;
        }
    }

    public static final class Builder {

        public Builder() {

        }

        public ServiceRequestProcessor build(Context context) throws RemoteException {
            // The thread must be started before getLooper is called, because the channel needs a
            // running looper.
            HandlerThread handlerThread = new HandlerThread("HoneywellOIProviderContract");
            handlerThread.start();

            ServiceRequestProcessor serviceRequestProcessor = new ServiceRequestProcessor(context);
            AsyncChannelWrapper asyncChannelWrapper;
            try {
                asyncChannelWrapper = new AsyncChannelWrapper.Builder().build(
                                context, handlerThread.getLooper(), serviceRequestProcessor);
            } catch (Throwable t) {
                // On any failure the new thread is stopped and the same error is rethrown, so a
                // failed build leaves no looper thread running.
                handlerThread.quit();
                throw t;
            }
            // The wrapper is attached only after it is built, because building it needs this
            // processor as its callback.
            serviceRequestProcessor.setAsyncChannelWrapper(asyncChannelWrapper);
            return serviceRequestProcessor;
        }
    }
}
