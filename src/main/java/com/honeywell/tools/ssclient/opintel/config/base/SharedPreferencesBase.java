/*
 * Typed read/write wrapper over one SharedPreferences instance, keyed mostly by enum constants
 * whose name() becomes the preference key. Each put, remove and clear wraps its change in doEdit
 * and doCommit. Outside bulk mode, every call opens an editor and commits at once. edit() switches
 * to bulk mode, where changes collect in one shared editor until commit() writes them. Doubles are
 * kept as strings, and each getter returns its default when the key is null (0, false or "" where
 * no default is given).
 */
package com.honeywell.tools.ssclient.opintel.config.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class SharedPreferencesBase extends ContextWrapper implements IConstants {
    /**
     * Not assigned in this class; a subclass must set it before any get, put or remove, since they
     * all use it.
     */
    protected SharedPreferences mPref;
    /**
     * Editor of a pending change: null between single writes outside bulk mode, and shared by
     * every write while mBulkUpdate is true.
     */
    protected SharedPreferences.Editor mEditor;
    /**
     * True from edit() until commit(); while it is set, doEdit and doCommit do nothing, so changes
     * are not committed one by one.
     */
    protected boolean mBulkUpdate = false;

    public SharedPreferencesBase() {
        super(null);
    }

    public SharedPreferencesBase(final Context context) {
        super(context);
    }

    public SharedPreferences getSharedPreferences() {
        return mPref;
    }

    public final <E extends Enum<E>> void put(E key, final String val) {
        // A null key is ignored without opening an editor; every put keeps the same doEdit, write,
        // doCommit order.
        if (key == null) {
            return;
        }
        doEdit();
        mEditor.putString(key.name(), val);
        doCommit();
    }

    public final <E extends Enum<E>> void put(final E key, final int val) {
        if (key == null) {
            return;
        }
        doEdit();
        mEditor.putInt(key.name(), val);
        doCommit();
    }

    public final <E extends Enum<E>> void put(final E key, final boolean val) {
        if (key == null) {
            return;
        }
        doEdit();
        mEditor.putBoolean(key.name(), val);
        doCommit();
    }

    public final <E extends Enum<E>> void put(final E key, final float val) {
        if (key == null) {
            return;
        }
        doEdit();
        mEditor.putFloat(key.name(), val);
        doCommit();
    }

    public final <E extends Enum<E>> void put(final E key, final double val) {
        if (key == null) {
            return;
        }
        doEdit();
        // SharedPreferences has no double type, so the value is stored as its decimal string (2.5
        // becomes "2.5") and getDouble parses it back.
        String doublestr = String.valueOf(val);
        mEditor.putString(key.name(), doublestr);
        doCommit();
    }

    public final <E extends Enum<E>> void put(final E key, final long val) {
        if (key == null) {
            return;
        }
        doEdit();
        mEditor.putLong(key.name(), val);
        doCommit();
    }

    // Store a set of strings under a key
    public final <E extends Enum<E>> void put(final E key, final Set<String> val) {
        if (key == null) {
            return;
        }
        doEdit();
        mEditor.putStringSet(key.name(), val);
        doCommit();
    }

    public final void put(String key, String value) {
        if (key == null) {
            return;
        }
        doEdit();
        mEditor.putString(key, value);
        doCommit();
    }

    public final void put(String key, long value) {
        if (key == null) {
            return;
        }
        doEdit();
        mEditor.putLong(key, value);
        doCommit();
    }

    public final <E extends Enum<E>> String getString(final E key) {
        if (key == null) {
            return "";
        }
        return mPref.getString(key.name(), "");
    }

    public final <E extends Enum<E>> String getString(final E key, final String defValue) {
        // A null or empty default becomes "", so a missing key yields "" rather than null.
        String ret = (TextUtils.isEmpty(defValue) ? "" : defValue);
        if (key == null) {
            return ret;
        }
        return mPref.getString(key.name(), ret);
    }

    public final <E extends Enum<E>> String getStringEvent(final String key, final String
            defValue) {
        // Same as getString with a default, but takes a raw String key; the type parameter E plays
        // no part.
        String ret = (TextUtils.isEmpty(defValue) ? "" : defValue);
        if (key == null) {
            return ret;
        }
        return mPref.getString(key, ret);
    }

    public final <E extends Enum<E>> int getInt(final E key) {
        if (key == null) {
            return 0;
        }
        return mPref.getInt(key.name(), 0);
    }

    public final <E extends Enum<E>> int getInt(final E key, final int defValue) {
        if (key == null) {
            return defValue;
        }
        return mPref.getInt(key.name(), defValue);
    }

    public final <E extends Enum<E>> long getLong(final E key) {
        if (key == null) {
            return 0;
        }
        return mPref.getLong(key.name(), 0);
    }

    public final <E extends Enum<E>> long getLong(final String key) {
        if (key == null) {
            return 0;
        }
        // Unlike the enum overloads, a null key returns 0 here while a missing key returns -1.
        return mPref.getLong(key, -1);
    }

    public final <E extends Enum<E>> long getLong(final E key, final long defValue) {
        if (key == null) {
            return defValue;
        }
        return mPref.getLong(key.name(), defValue);
    }

    public final <E extends Enum<E>> float getFloat(final E key) {
        if (key == null) {
            return 0;
        }
        return mPref.getFloat(key.name(), 0f);
    }

    public final <E extends Enum<E>> float getFloat(final E key, final float defValue) {
        if (key == null) {
            return defValue;
        }
        return mPref.getFloat(key.name(), defValue);
    }

    // Read a set of strings stored under a key
    public final <E extends Enum<E>> Set<String> getStringSet(final E key) {
        if (key == null) {
            return new HashSet<>();
        }
        return mPref.getStringSet(key.name(), new HashSet<>());
    }

    // Read a set of strings stored under a key
    public final <E extends Enum<E>> Set<String> getStringSet(final E key, final HashSet<String> set) {
        if (key == null) {
            return set;
        }
        return mPref.getStringSet(key.name(), set);
    }

    public final <E extends Enum<E>> double getDouble(final E key) {
        if (key == null) {
            return 0;
        }
        return getDouble(key, 0.0);
    }

    public <E extends Enum<E>> double getDouble(final E key, final double defValue) {
        if (key == null) {
            return defValue;
        }
        // Reads the string written by put(E, double). A missing or empty entry gives defValue, and
        // text that Double.parseDouble rejects, such as "abc", also gives defValue instead of
        // throwing.
        try {
            String doublestr = mPref.getString(key.name(), "");
            if (TextUtils.isEmpty(doublestr)) {
                return defValue;
            } else {
                return Double.parseDouble(doublestr);
            }
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public final <E extends Enum<E>> boolean getBoolean(final E key) {
        if (key == null) {
            return false;
        }
        return mPref.getBoolean(key.name(), false);
    }

    public final <E extends Enum<E>> boolean getBoolean(final E key, boolean defValue) {
        if (key == null) {
            return defValue;
        }
        return mPref.getBoolean(key.name(), defValue);
    }

    public final Map<String, ?> getAll() {
        return mPref.getAll();
    }

    @SafeVarargs
    public final <E extends Enum<E>> void remove(final E... keys) {
        if (keys == null) {
            return;
        }
        doEdit();
        // Every removal goes into one editor, so outside bulk mode a single commit applies them
        // together.
        for (Enum<E> cur : keys) {
            mEditor.remove(cur.name());
        }
        doCommit();
    }

    public final <E extends Enum<E>> void remove(final E key) {
        if (key == null) {
            return;
        }
        doEdit();
        mEditor.remove(key.name());
        doCommit();
    }

    public final void remove(final String key) {
        if (key == null) {
            return;
        }
        doEdit();
        mEditor.remove(key);
        doCommit();
    }

    public final void clear() {
        // Removes every key in this preference file; in bulk mode the clear waits for commit().
        doEdit();
        mEditor.clear();
        doCommit();
    }

    /**
     * Starts bulk mode with a fresh editor, replacing any editor still held; later puts and
     * removes go into it until commit().
     */
    @SuppressLint("CommitPrefEdits")
    public final void edit() {
        mBulkUpdate = true;
        mEditor = mPref.edit();
    }

    /**
     * Must follow edit(), because it uses mEditor directly. It leaves bulk mode, commits
     * synchronously, then drops the editor so the next single write opens a new one.
     */
    public final void commit() {
        mBulkUpdate = false;
        mEditor.commit();
        mEditor = null;
    }

    @SuppressLint("CommitPrefEdits")
    public final void doEdit() {
        // Opens an editor only for a single write; in bulk mode the editor from edit() is kept.
        if (!mBulkUpdate && mEditor == null) {
            mEditor = mPref.edit();
        }
    }

    public final void doCommit() {
        // Commits and releases the editor only outside bulk mode; in bulk mode the change stays
        // pending until commit().
        if (!mBulkUpdate && mEditor != null) {
            mEditor.commit();
            mEditor = null;
        }
    }
}
