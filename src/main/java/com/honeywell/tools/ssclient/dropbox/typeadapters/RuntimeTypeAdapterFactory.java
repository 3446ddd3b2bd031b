package com.honeywell.tools.ssclient.dropbox.typeadapters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes objects of a base class and its registered subclasses with a "type" field that holds
 * the subclass's simple name, and reads them back as that subclass.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    private static final String TYPE_FIELD_NAME = "type";

    private final Class<?> mBaseType;
    private final Map<String, Class<?>> mLabelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> mSubtypeToLabel = new LinkedHashMap<>();

    private RuntimeTypeAdapterFactory(final Class<?> baseType) {
        mBaseType = baseType;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(final Class<T> baseType) {
        return new RuntimeTypeAdapterFactory<>(baseType);
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(final Class<? extends T> type) {
        final String label = type.getSimpleName();
        if (mSubtypeToLabel.containsKey(type) || mLabelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("types and labels must be unique");
        }
        mLabelToSubtype.put(label, type);
        mSubtypeToLabel.put(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, final TypeToken<R> type) {
        final Class<? super R> rawType = type.getRawType();
        if (rawType != mBaseType && !mSubtypeToLabel.containsKey(rawType)) {
            return null;
        }
        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> entry : mLabelToSubtype.entrySet()) {
            final TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        return new TypeAdapter<R>() {
            @Override
            public R read(final JsonReader in) throws IOException {
                final JsonElement jsonElement = Streams.parse(in);
                final JsonElement labelElement = jsonElement.getAsJsonObject().remove(TYPE_FIELD_NAME);
                if (labelElement == null) {
                    throw new JsonParseException("cannot deserialize " + mBaseType + " without a field named " + TYPE_FIELD_NAME);
                }
                @SuppressWarnings("unchecked")
                final TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(labelElement.getAsString());
                if (delegate == null) {
                    throw new JsonParseException("cannot deserialize " + mBaseType + " subtype named " + labelElement.getAsString());
                }
                return delegate.fromJsonTree(jsonElement);
            }

            @Override
            public void write(final JsonWriter out, final R value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                final Class<?> srcType = value.getClass();
                final String label = mSubtypeToLabel.get(srcType);
                @SuppressWarnings("unchecked")
                final TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + srcType.getName() + "; was it registered?");
                }
                final JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
                final JsonObject clone = new JsonObject();
                clone.add(TYPE_FIELD_NAME, new JsonPrimitive(label));
                for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
                    clone.add(e.getKey(), e.getValue());
                }
                Streams.write(clone, out);
            }
        }.nullSafe();
    }
}
