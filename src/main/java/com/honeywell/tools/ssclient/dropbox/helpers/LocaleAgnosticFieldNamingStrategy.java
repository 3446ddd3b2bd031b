package com.honeywell.tools.ssclient.dropbox.helpers;

import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;

/**
 * Field naming for Gson that does not depend on the device's locale.
 */
public enum LocaleAgnosticFieldNamingStrategy implements FieldNamingStrategy {
    /**
     * The JSON name is the Java field name, unchanged.
     */
    IDENTITY {
        @Override
        public String translateName(final Field f) {
            return f.getName();
        }
    }
}
