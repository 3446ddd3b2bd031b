/*
 * Public entry point for creating the package-private DomainModule from outside its package.
 */
package com.honeywell.tools.ssclient.opintel.domain;

public final class DomainModule_Proxy {
    private DomainModule_Proxy() {
    }

    public static DomainModule newInstance() {
        return new DomainModule();
    }
}
