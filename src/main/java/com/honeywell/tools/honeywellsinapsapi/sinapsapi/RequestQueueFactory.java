/*
 * Creates started Volley RequestQueues with no response cache that differ only in the SSL socket
 * factory given to HurlStack. makeRequestQueueWithPublicKey builds its factory from the given
 * certificate, falls back to makeRequestQueueWithoutPublicKey when the key is empty, and to
 * makeRequestQueue when the factory cannot be built; makeRequestQueueWithoutPublicKey likewise
 * falls back to makeRequestQueue.
 */
package com.honeywell.tools.honeywellsinapsapi.sinapsapi;

import android.text.TextUtils;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import javax.net.ssl.SSLSocketFactory;

import timber.log.Timber;

abstract class RequestQueueFactory extends SSLSocketFactoryForFTA {

  // Create RequestQueue with the default HTTP stack
  protected RequestQueue makeRequestQueue() {
    Network network = new BasicNetwork(new HurlStack());
    RequestQueue queue = new RequestQueue(new NoCache(), network);
    // start() launches the dispatcher threads, and a queue that is not started holds added
    // requests without sending them.
    queue.start();

    return queue;
  }

  // Create RequestQueue that trusts the given certificate
  protected RequestQueue makeRequestQueueWithPublicKey(String publickey) {
    if (TextUtils.isEmpty(publickey)) {
      return makeRequestQueueWithoutPublicKey();
    }

    SSLSocketFactory ssf = this.getSSLSocketFactory(publickey);
    if (ssf == null) {
      Timber.d("getSSLSocketFactory return null");
      return makeRequestQueue();
    }

    // The first HurlStack argument is the URL rewriter, left null so URLs are sent unchanged.
    Network network = new BasicNetwork(new HurlStack(null, ssf));
    RequestQueue queue = new RequestQueue(new NoCache(), network);
    queue.start();

    return queue;
  }

  // Create RequestQueue when no certificate is given
  protected RequestQueue makeRequestQueueWithoutPublicKey() {

    SSLSocketFactory ssf = this.getSSLSocketFactory();
    if (ssf == null) {
      Timber.d("getSSLSocketFactory return null");
      return makeRequestQueue();
    }

    Network network = new BasicNetwork(new HurlStack(null, ssf));
    RequestQueue queue = new RequestQueue(new NoCache(), network);
    queue.start();

    return queue;
  }
}
