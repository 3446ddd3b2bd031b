package com.honeywell.tools.honeywellsinapsapi.di.library;

import com.android.volley.RequestQueue;
import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.honeywellsinapsapi.common.bus.ConnectivityManagerBus;

import dagger.Module;
import dagger.Provides;

/**
 * Wraps the API instance, its request queue and the connectivity bus, built before the graph.
 */
@Module
public class LibraryModule {

    private final HoneywellSinapsApi mHoneywellSinapsApi;
    private final RequestQueue mRequestQueue;
    private final ConnectivityManagerBus mConnectivityManagerBus;

    private LibraryModule(final HoneywellSinapsApi honeywellSinapsApi, final RequestQueue requestQueue,
                          final ConnectivityManagerBus connectivityManagerBus) {
        mHoneywellSinapsApi = honeywellSinapsApi;
        mRequestQueue = requestQueue;
        mConnectivityManagerBus = connectivityManagerBus;
    }

    public static LibraryModule get(final HoneywellSinapsApi honeywellSinapsApi, final RequestQueue requestQueue,
                                    final ConnectivityManagerBus connectivityManagerBus) {
        return new LibraryModule(honeywellSinapsApi, requestQueue, connectivityManagerBus);
    }

    @Provides
    HoneywellSinapsApi provideHoneywellSinapsApi() {
        return mHoneywellSinapsApi;
    }

    @Provides
    RequestQueue provideRequestQueue() {
        return mRequestQueue;
    }

    @Provides
    ConnectivityManagerBus provideConnectivityManagerBus() {
        return mConnectivityManagerBus;
    }
}
