/*
 * Holds the Context given at construction and offers it to the injection graph. The value is never
 * replaced afterwards.
 */
package com.honeywell.tools.ssclient.opintel.di.application;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class ContextModule {

    private final Context mContext;

    public ContextModule(final Context context) {
        mContext = context;
    }

    @Provides
    /*package*/ Context getContext() {
        return mContext;
    }
}
