/*
 * Represents a three-valued flag: Default, False and True are shared instances, and the private
 * constructor stops other code from creating more. The is-methods and toString compare by identity
 * against these constants, while equals compares their byte codes.
 */
package com.honeywell.tools.ssclient.opintel.helpers;

/**
 * Class that represents TriState
 */
public class TriState {

    public static TriState Default = new TriState((byte) 0);
    public static TriState False = new TriState((byte) 1);
    public static TriState True = new TriState((byte) 2);
    private final byte mValue;

    private TriState(byte s) {
        mValue = s;
    }

    public final boolean isDefault() {
        return this == Default;
    }

    public final boolean isFalse() {
        return this == False;
    }

    public final boolean isTrue() {
        return this == True;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TriState)) {
            return false;
        }
        TriState triState = (TriState) obj;
        return this.mValue == triState.mValue;
    }

    /**
     * Any instance that is neither Default nor False prints as "True".
     */
    public String toString() {
        if (this == Default) {
            return "Default";
        }
        if (this == False) {
            return "False";
        }
        return "True";
    }
}
