/*
 * Wraps a SharedPreferences store held in mPref and keys every value by the name() of an enum
 * constant. Each put, remove or clear goes through doEdit and doCommit: outside a bulk update a
 * fresh editor is opened and committed per call, while between edit() and commit() all changes
 * collect on one editor and are written together. Doubles are stored as strings and parsed back.
 * mPref is not assigned in this class, so it has to be set before any accessor is used.
 */
package com.honeywell.tools.honeywellsinapsapi.sharedpreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.honeywell.tools.honeywellsinapsapi.constants.IConstants;

public abstract class SharedPreferencesBase extends ContextWrapper implements
    IConstants {

	protected SharedPreferences mPref;
	protected SharedPreferences.Editor mEditor;
	/**
	 * True only between edit() and commit(), and while it is set doEdit and doCommit leave mEditor
	 * alone.
	 */
	protected boolean mBulkUpdate = false;

  protected static String SHARED_PREFS_FOLDER_NAME = "/data/data/"
      + "com.honeywell.tools.ssclient" + "/shared_prefs";

	public SharedPreferencesBase() {
		// Passes a null base, so this wrapper has no Context to delegate to.
		super(null);
	}

	public SharedPreferencesBase(Context context) {
		super(context);
	}

  public SharedPreferences getSharedPreferences() {
    return mPref;
  }

  public final <E extends Enum<E>> void put(E key, String value) {
    doEdit();
    mEditor.putString(key.name(), value);
    doCommit();
  }

  public final <E extends Enum<E>> void put(E key, int value) {
    doEdit();
    mEditor.putInt(key.name(), value);
    doCommit();
  }

  public final <E extends Enum<E>> void put(E key, boolean value) {
    doEdit();
    mEditor.putBoolean(key.name(), value);
    doCommit();
  }

  public final <E extends Enum<E>> void put(E key, float value) {
    doEdit();
    mEditor.putFloat(key.name(), value);
    doCommit();
  }

  /**
   * SharedPreferences has no double type, so the value goes in as its decimal text; for 1.5 the
   * stored string is "1.5", which getDouble parses back.
   */
  public final <E extends Enum<E>> void put(E key, double value) {
    doEdit();
    mEditor.putString(key.name(), String.valueOf(value));
    doCommit();
  }

  public final <E extends Enum<E>> void put(E key, long value) {
    doEdit();
    mEditor.putLong(key.name(), value);
    doCommit();
  }

  public final <E extends Enum<E>> String getString(E key, String defValue) {
    return mPref.getString(key.name(), defValue);
  }

  public final <E extends Enum<E>> String getString(E key) {
    return mPref.getString(key.name(), "");
  }

  public final <E extends Enum<E>> int getInt(E key) {
    return mPref.getInt(key.name(), 0);
  }

  public final <E extends Enum<E>> int getInt(E key, int defValue) {
    return mPref.getInt(key.name(), defValue);
  }

  public final <E extends Enum<E>> long getLong(E key) {
    return mPref.getLong(key.name(), 0L);
  }

  public final <E extends Enum<E>> long getLong(E key, long defValue) {
    return mPref.getLong(key.name(), defValue);
  }

  public final <E extends Enum<E>> float getFloat(E key) {
    return mPref.getFloat(key.name(), (float) 0.0);
  }

  public final <E extends Enum<E>> float getFloat(E key, float defValue) {
    return mPref.getFloat(key.name(), defValue);
  }

  public final <E extends Enum<E>> double getDouble(E key) {
    return getDouble(key, 0);
  }

  /**
   * Reads the stored string, using the default's own text as the fallback, then parses it; text
   * that is not a number, such as "abc", yields defValue instead of an exception, and
   * getDouble(key) passes 0, so a missing key returns 0.0.
   */
  public <E extends Enum<E>> double getDouble(E key, double defValue) {
    double val;
    try {
      val = Double.valueOf(mPref.getString(key.name(), String.valueOf(defValue)));
    } catch (NumberFormatException ex) {
      val = defValue;
    }

    return val;
  }

  public final <E extends Enum<E>> boolean getBoolean(E key, boolean defValue) {
    return mPref.getBoolean(key.name(), defValue);
  }

  public final <E extends Enum<E>> boolean getBoolean(E key) {
    return mPref.getBoolean(key.name(), false);
  }

  @SafeVarargs
  public final <E extends Enum<E>> void remove(E... keys) {
    doEdit();
    for (E key : keys) {
      mEditor.remove(key.name());
    }
    doCommit();
  }

  public final <E extends Enum<E>> void remove(E key) {
    doEdit();
    mEditor.remove(key.name());
    doCommit();
  }

  public final void clear() {
    doEdit();
    mEditor.clear();
    doCommit();
  }

  /**
   * Starts a bulk update; changes are held until commit() is called.
   */
  @SuppressLint("CommitPrefEdits")
  public final void edit() {
    // The flag is set before the editor is opened, so puts made afterwards skip their own commit
    // until commit() is called.
    mBulkUpdate = true;
    mEditor = mPref.edit();
  }

  /**
   * Ends a bulk update, writes the pending changes and releases mEditor.
   */
  public final void commit() {
    mBulkUpdate = false;
    // Editor.commit writes synchronously, and clearing mEditor makes the next single change open a
    // new editor.
    mEditor.commit();
    mEditor = null;
  }

  /**
   * Opens mEditor for a single change.
   */
  @SuppressLint("CommitPrefEdits")
  public final void doEdit() {

    // During a bulk update the editor opened by edit() is reused
    if (!mBulkUpdate && mEditor == null) {
      mEditor = mPref.edit();
    }
  }

  /**
   * Writes a single change at once; during a bulk update this waits for commit().
   */
  public final void doCommit() {
    if (!mBulkUpdate && mEditor != null) {
      mEditor.commit();
      mEditor = null;
    }
  }
}
