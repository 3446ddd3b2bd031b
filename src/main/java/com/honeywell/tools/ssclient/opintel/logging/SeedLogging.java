/*
 * Installs Timber trees: plant adds one tree next to any already planted, while plantReleaseTree
 * and plantDebugTree first remove all trees so only theirs remains.
 */
package com.honeywell.tools.ssclient.opintel.logging;

import android.content.Context;

import timber.log.Timber;

public class SeedLogging {

  public static void plant(final Context context, final boolean manualEnableDebug) {
    if (manualEnableDebug) {
      Timber.plant(new DebugLoggingTree());
    } else {
      Timber.plant(new ReleaseLoggingTree());
    }
  }

  public static void plantReleaseTree(final Context context) {
    Timber.uprootAll();
    Timber.plant(new ReleaseLoggingTree());
  }

  public static void plantDebugTree() {
    Timber.uprootAll();
    Timber.plant(new DebugLoggingTree());
  }
}
