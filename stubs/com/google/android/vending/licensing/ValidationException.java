// Stand-in for the Play licensing library's ValidationException (not served): thrown when an
// obfuscated string cannot be turned back.
package com.google.android.vending.licensing;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
