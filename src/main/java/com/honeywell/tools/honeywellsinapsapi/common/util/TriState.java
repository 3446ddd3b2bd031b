/*
 * A three-valued flag backed by three shared instances, Default, False and True, each holding a
 * distinct byte. The is-methods test identity, equals compares the byte, and toString names the
 * instance.
 */
package com.honeywell.tools.honeywellsinapsapi.common.util;

public class TriState {
    public static TriState Default = new TriState((byte) 0);
    public static TriState False = new TriState((byte) 1);
    public static TriState True = new TriState((byte) 2);

    private TriState(byte value) {
        mValue = value;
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
    public boolean equals(Object o) {
        if (!(o instanceof TriState)) {
            return false;
        }

        TriState other = (TriState) o;
        // The private constructor leaves only three instances with distinct bytes, so this agrees
        // with identity.
        return mValue == other.mValue;
    }

    @Override
    public String toString() {
        if (this == Default) {
            return "Default";
        }

        if (this == False) {
            return "False";
        }

        // Any instance other than Default or False is reported as "True".
        return "True";
    }

    private byte mValue;
}
