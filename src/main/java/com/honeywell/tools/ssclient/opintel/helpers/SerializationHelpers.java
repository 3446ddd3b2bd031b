/*
 * Turns objects into Base64 text and back using Java serialization. serializeToBase64String writes
 * the object graph into an in-memory ObjectOutputStream and Base64-encodes the bytes.
 * deserializeFromBase64String decodes the text and reads one object back, so a round trip needs
 * every object in the graph to be Serializable and its classes to be present when reading.
 */
package com.honeywell.tools.ssclient.opintel.helpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.bouncycastle.util.encoders.Base64;

/**
 * Helper functions to serialize and deserialize objects to base64 string format.
 */
public class SerializationHelpers {
    public static Object deserializeFromBase64String(String objectAsBase64String)
            throws IOException, ClassNotFoundException {
        byte[] objectAsBytes = Base64.decode(objectAsBase64String.getBytes());
        ByteArrayInputStream buffer = new ByteArrayInputStream(objectAsBytes);
        ObjectInputStream input = new ObjectInputStream(buffer);
        // The result is an untyped Object; the caller must cast it to the type that was
        // serialized.
        Object deserializedObject = input.readObject();
        input.close();
        return deserializedObject;
    }

    public static String serializeToBase64String(Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bos);
        os.writeObject(object);
        // ObjectOutputStream buffers block data, so it must be flushed before toByteArray or the
        // encoded text can miss its last bytes.
        os.flush();
        /// We need Base64 since objects can have non UTF-8 complain bytes.
        String objectAsBase64String = new String(Base64.encode(bos.toByteArray()));
        os.close();
        return objectAsBase64String;
    }
}
