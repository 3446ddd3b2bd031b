package com.honeywell.tools.ssclient.opintel.di.application;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scoped annotation for application level Dependency Injection.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationScope {

}
