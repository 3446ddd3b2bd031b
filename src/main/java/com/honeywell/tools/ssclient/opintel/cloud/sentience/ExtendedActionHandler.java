/*
 * Base for thread-backed handlers of ConnectionStateEventArgs, holding a Context and a
 * HONSentienceCloud reference that starts as null for subclasses to use.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import android.content.Context;

import com.honeywell.sentience.cloud.connector.ConnectionStateEventArgs;
import com.honeywell.sentience.common.ActionHandlerWithThread;

abstract class ExtendedActionHandler extends ActionHandlerWithThread<ConnectionStateEventArgs> {
    Context mContext;
    HONSentienceCloud mHONSentienceCloudTemp;

    ExtendedActionHandler(final Context context){
        mContext = context;
        mHONSentienceCloudTemp = null;
    }
}
