package com.honeywell.tools.ssclient.opintel.di.application;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Scoped annotation for application level Dependency Injection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationScope {

}
