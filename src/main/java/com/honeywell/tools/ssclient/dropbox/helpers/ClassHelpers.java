package com.honeywell.tools.ssclient.dropbox.helpers;

public final class ClassHelpers {

    private ClassHelpers() {
    }

    /**
     * Turns a dotted class or package name into a path: "com.example.app" gives "com/example/app".
     */
    public static String convertClassNameToResourcePath(final String className) {
        return className.replace('.', '/');
    }
}
