/*
 * SharedPreferences-backed settings stored in the private file "application_disruptions", created
 * once through get(Context).
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;

public class ApplicationDisruptionsSettings extends SharedPreferencesBase {

  private static ApplicationDisruptionsSettings INSTANCE = null;

  private ApplicationDisruptionsSettings(final Context context) {
    super(context);

    // MODE_PRIVATE keeps the preference file readable only by this app.
    mPref = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Only the first call creates the instance; every later call throws
   * UnsupportedOperationException, so the caller must keep the returned reference.
   */
  public static synchronized ApplicationDisruptionsSettings get(final Context context) {
    if (null != INSTANCE) {
      throw new UnsupportedOperationException();
    }

    INSTANCE = new ApplicationDisruptionsSettings(context);

    return INSTANCE;
  }

  protected static final String SP_NAME = "application_disruptions";
}
