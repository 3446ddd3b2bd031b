/*
 * Parcelable command request that holds a request id, a command name, a package name, an int
 * refresh token, ordered string key-value parameters and a Bundle. Instances are built through a
 * subclass of the generic Init builder. Its validate checks the strings and checks the command
 * name against ICommandNames.OIPROVIDER_ALL_COMMANDS before the constructor copies the builder's
 * state. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.honeywell.tools.honeywelloiprovidercontract.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.honeywell.tools.honeywelloiprovidercommon.constants.ICommandNames;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequest implements Parcelable {
    protected String mRequestId;
    protected String mCommandName;
    protected String mPackageName;
    protected int mRefreshToken;
    protected List<Pair<String, String>> mCommandParameters;
    protected Bundle mBundle;

    /**
     * The parameter list is copied into a new ArrayList, so parameters added to the builder after
     * build do not reach this request. A missing or empty list becomes an empty list, never null.
     */
    protected ServiceRequest(Init<?> init) {
        this.mRequestId = init.requestId;
        this.mCommandName = init.commandName;
        this.mPackageName = init.packageName;
        this.mRefreshToken = init.refreshToken;
        if (init.commandParameters == null || init.commandParameters.size() == 0) {
            mCommandParameters = new ArrayList<>();
        } else {
            mCommandParameters = new ArrayList<>(init.commandParameters.size());
            mCommandParameters.addAll(init.commandParameters);
        }
        if(init.bundle == null)
            this.mBundle = new Bundle();
        else {
            // copies the bundle through a parcel
            Parcel mParcel = Parcel.obtain();
            // The bundle is written to a Parcel and read back, so mBundle is a separate Bundle
            // instance from the one passed to addBundle. setDataPosition(0) rewinds the parcel
            // before reading, and recycle returns it to the pool.
            mParcel.writeParcelable(init.bundle, 0);
            mParcel.setDataPosition(0);
            this.mBundle = mParcel.readParcelable(init.bundle.getClass().getClassLoader());
            mParcel.recycle();
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, the token, the
     * parameter count followed by that many key and value string pairs, then the bundle. A change
     * to one side must be mirrored in the other.
     */
    protected ServiceRequest(Parcel in) {
        mRequestId = in.readString();
        mCommandName = in.readString();
        mPackageName = in.readString();
        mRefreshToken = in.readInt();
        int size = in.readInt();
        mCommandParameters = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            mCommandParameters.add(new Pair<>(key, value));
        }
        mBundle = in.readBundle();
    }


    public String getRequestId() {
        return mRequestId;
    }

    public String getCommandName() {
        return mCommandName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getRefreshToken() {
        return mRefreshToken;
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this request.
     */
    public List<Pair<String, String>> getCommandParameters() {
        return mCommandParameters;
    }
    public Bundle getBundle() {
        return mBundle;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mRequestId);
        parcel.writeString(mCommandName);
        parcel.writeString(mPackageName);
        parcel.writeInt(mRefreshToken);
        parcel.writeInt(mCommandParameters.size());
        for (Pair<String, String> element : mCommandParameters) {
            parcel.writeString(element.first);
            parcel.writeString(element.second);
        }
        parcel.writeBundle(mBundle);
    }

    /**
     * Always creates a base ServiceRequest, so a parcelled subclass comes back as ServiceRequest.
     */
    public static final Creator<ServiceRequest> CREATOR = new Creator<ServiceRequest>() {
        @Override
        public ServiceRequest createFromParcel(Parcel in) {
            return new ServiceRequest(in);
        }

        @Override
        public ServiceRequest[] newArray(int size) {
            return new ServiceRequest[size];
        }
    };

    @Override
    public String toString() {
        return "ServiceRequest{" +
                "mRequestId='" + mRequestId + '\'' +
                ", mCommandName='" + mCommandName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mCommandParameters=" + mCommandParameters +
                ", mRefreshToken=" + mRefreshToken +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static abstract class Builder extends Init<Builder> {
        Builder() { }

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * Self-typed builder: each setter returns self(), so chained calls keep the concrete subclass
     * type. The strings start as empty and the token as 0, so validate sees unset values as empty.
     */
    @SuppressWarnings("unchecked")
    public static abstract class Init<T extends Init<T>> {

        protected static final String EMPTY_STRING = "";
        protected String requestId = EMPTY_STRING;
        protected String commandName = EMPTY_STRING;
        protected String packageName = EMPTY_STRING;
        protected int refreshToken = 0;
        protected List<Pair<String, String>> commandParameters;
        protected Bundle bundle;

        protected Init() { }

        protected Init(String commandName) {
            this();
            this.commandName = commandName;
        }

        public final T addRequestId(String requestId) {
            this.requestId = requestId;
            return self();
        }

        /**
         * Sets the name only when it matches an entry in OIPROVIDER_ALL_COMMANDS; otherwise the
         * previous name is kept silently. A null argument throws NullPointerException from equals.
         */
        public final T addCommandName(String commandName) {
            for (String command : ICommandNames.OIPROVIDER_ALL_COMMANDS) {
                if (commandName.equals(command)) {
                    this.commandName = commandName;
                    break;
                }
            }
            return self();
        }

        public final T addPackageName(String packageName) {
            this.packageName = packageName;
            return self();
        }

        public final T addRefreshToken(int refreshToken) {
            this.refreshToken = refreshToken;
            return self();
        }

        /**
         * Pairs with an empty or null key or value are dropped. Each new pair is inserted at index
         * 0, so adding ("a","1") then ("b","2") yields [(b,2), (a,1)]. Duplicate keys are kept.
         */
        public T addParameter(String key, String value) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return self();
            }
            if (commandParameters == null) {
                commandParameters = new ArrayList<>();
            }
            commandParameters.add(0, new Pair<>(key, value));

            return self();
        }
        /**
         * A null bundle is ignored, which keeps any bundle set earlier.
         */
        public T addBundle(Bundle bundle) {
            if (bundle == null)
                return self();
            this.bundle = bundle;
            return self();
        }

        protected abstract T self();

        /**
         * Checks run in this order: request id, command name, package name, then membership in
         * OIPROVIDER_ALL_COMMANDS. The first failure throws IllegalStateException, and empty
         * strings fail as well as null. The refresh token is not checked.
         */
        protected void validate() {
            if (TextUtils.isEmpty(requestId)) {
                throw new IllegalStateException("requestId cannot be" + " null");
            }
            if (TextUtils.isEmpty(commandName)) {
                throw new IllegalStateException("command name cannot be null");
            }
            if (TextUtils.isEmpty(packageName)) {
                throw new IllegalStateException("package name cannot be null");
            }
            boolean foundCommand = false;
            for (String command : ICommandNames.OIPROVIDER_ALL_COMMANDS) {
                if (commandName.equals(command)) {
                    foundCommand = true;
                    break;
                }
            }
            if (!foundCommand) {
                throw new IllegalStateException("Unrecognized command");
            }
        }

        public ServiceRequest build() {
            validate();
            return new ServiceRequest(this);
        }
    }



}
