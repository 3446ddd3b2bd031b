/*
 * Wraps an operation's value together with flags for error, unsupported, unchanged and
 * current-not-available outcomes. Both constructors are private, so instances come only from the
 * static factories. Callers test the flags before trusting getValue, which is null for every
 * factory except ok and the two-argument unChanged.
 */
package com.honeywell.tools.ssclient.opintel.models;

/**
 * Class to use as a wrapper around any given value/class, which provides more meaning to the generic
 */

@SuppressWarnings("WeakerAccess")
public class Result<T> {

    private boolean mUnsupported;
    private boolean mUnchanged;
    private boolean mCurrentNotAvailable;
    private T mValue;
    /**
     * Nonzero means success: the factories use 1 for every outcome except error, which uses 0, so
     * isOK is also true for unsupported, unchanged and not-available results.
     */
    private int mError;

    private Result(T value, int error) {
        mValue = value;
        mError = error;
        mUnsupported = false;
        mUnchanged = false;
        mCurrentNotAvailable = false;
    }



    private Result(T value, int error, boolean unsupported, boolean unchanged, boolean currentNotAvailable) {

        mValue = value;
        mError = error;
        mUnsupported = unsupported;
        mUnchanged = unchanged;
        mCurrentNotAvailable = currentNotAvailable;
    }

    public static <T> Result<T> ok (T value) {
        return new Result<>(value, 1, false, false, false);
    }

    public static <T> Result<T> error () {
        return new Result<>(null, 0, false, true, false);
    }

    public static <T> Result<T> unSupported () {
        return new Result<>(null, 1, true, true, false);
    }

    /**
     * The boolean becomes the unchanged flag itself, so unChanged(false) yields a plain successful
     * result with a null value.
     */
    public static <T> Result<T> unChanged (boolean value) {
        return new Result<>(null, 1, false, value, false);
    }

    public static <T> Result<T> unChanged (T lastKnownValue, boolean value) {
        return new Result<>(lastKnownValue, 1, false, value, false);
    }

    public static <T> Result<T> currentNotAvailable (boolean value) {
        return new Result<>(null, 1, false, false, value);
    }

    public boolean isOK() { return mError != 0; }

    public boolean isError() { return mError == 0; }

    public boolean isUnsupported(){ return mUnsupported; }

    public boolean isUnchanged(){ return mUnchanged; }

    public boolean isCurrentNotAvailable() { return mCurrentNotAvailable;}

    public T getValue() { return mValue; }

}
