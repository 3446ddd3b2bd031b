/*
 * Scope annotation: a binding marked with it yields one instance per component that carries the
 * same scope.
 */
package com.honeywell.tools.ssclient.opintel.di.scopes;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceScoped
{
}
