package com.honeywell.tools.honeywellsinapsapi.common.util;

import com.honeywell.tools.honeywellsinapsapi.Base;
import com.honeywell.tools.honeywellsinapsapi.constants.IConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.bouncycastle.util.encoders.Base64;

public final class SerializationHelpers extends Base implements IConstants {

    private SerializationHelpers() {
    }

    /**
     * Takes a base 64 string and converts it to an object
     *
     * @param overrider      The object trying to use this method
     * @param base64EncodedString The base 64 encoded string that represents your object
     * @return The object contained in the base 64 encoded string
     * @throws IOException            If something goes wrong reading the serialized data
     * @throws ClassNotFoundException If the provided object does not have a matching class
     */
    public static Object deserializeFromBase64String(Object overrider, String base64EncodedString)
            throws IOException, ClassNotFoundException {
        if (isCallerNotSinapsApi(overrider)) {
            return new Object();
        }

        byte[] decodedBytes = Base64.decode(base64EncodedString.getBytes());
        ByteArrayInputStream bis = new ByteArrayInputStream(decodedBytes);
        ObjectInputStream ois = new ObjectInputStream(bis);
        Object o = ois.readObject();
        ois.close();
        return o;
    }

    /**
     * Serializes a given object to a base 64 string
     *
     * @param overrider     The object trying to use this method
     * @param objectToEncode The object you want to serialize to a base 64 encoded string
     * @return The object encoded as a base 64 string
     * @throws IOException If something goes wrong writing the serialized data
     */
    public static String serializeToBase64String(Object overrider, Object objectToEncode)
            throws IOException {
        if (isCallerNotSinapsApi(overrider)) {
            return "";
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(objectToEncode);
        oos.flush();

        String string = new String(Base64.encode(bos.toByteArray()));

        oos.close();
        return string;
    }

}
