package com.honeywell.tools.ssclient.opintel.logging;

import java.util.Locale;

import timber.log.Timber;

public class DebugLoggingTree extends Timber.DebugTree {
  @Override protected String createStackElementTag(StackTraceElement element) {
    // Produces tags like "(MainActivity.java:42)#onCreate". The file name is assumed to equal the
    // class name.
    return String.format(Locale.ENGLISH, "(%s.java:%s)#%s",
        super.createStackElementTag(element),
        element.getLineNumber(),
        element.getMethodName());
  }
}
