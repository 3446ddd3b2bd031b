package com.honeywell.tools.honeywellsinapsapi;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Starts the library with the app: the manifest declares this provider, whose onCreate runs
 * before the application's, and it initializes the default HoneywellSinapsApi. It serves no data.
 */
public final class HoneywellSinapsApiInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        HoneywellSinapsApi.initializeApp(this, getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
