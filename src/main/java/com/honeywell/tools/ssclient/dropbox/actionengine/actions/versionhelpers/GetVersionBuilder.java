/*
 * Creates the GetVersion implementation for a GetVersionType, checking that the parameters that
 * type needs were supplied. Callers chain context and packageName on the Builder, then call build.
 */
package com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers;

import android.content.Context;

public class GetVersionBuilder {
    public static Builder newBuilder(final GetVersionType type) {
        return new Builder(type);
    }

    public static class Builder {
        private GetVersionType mGetVersionType;
        private Context mContext = null;
        private String mPackageName = null;

        public Builder(final GetVersionType type) {
            mGetVersionType = type;
        }

        public Builder context(final Context context) {
            mContext = context;
            return this;
        }

        public Builder packageName(final String packageName) {
            mPackageName = packageName;
            return this;
        }

        /**
         * APK needs both a context and a package name, COMMONES needs a context, and OS needs
         * neither; values a type does not need are ignored. A null type throws
         * NullPointerException from the switch.
         */
        public GetVersion build() {
            switch (mGetVersionType) {
                case APK:
                    if ((mContext == null) || (mPackageName == null)) {
                        throw new RuntimeException("Invalid parameters");
                    }
                    return new GetAPKVersion(mContext, mPackageName);

                case OS:
                    return new GetOSVersion();
                case COMMONES:
                    if (mContext == null) {
                        throw new RuntimeException("Invalid parameters");
                    }
                    return new GetCommonESVersion(mContext);

                // Reached only if a constant is added to GetVersionType without a case here.
                default:
                    throw new RuntimeException("Unknown GetVersionType");
            }
        }
    }
}
