// Stand-in for the Play licensing library's Obfuscator (not served): a reversible string
// obfuscation keyed by a caller-given key, as IdObfuscator uses it for document ids.
package com.google.android.vending.licensing;

public interface Obfuscator {
    String obfuscate(String original, String key);

    String unobfuscate(String obfuscated, String key) throws ValidationException;
}
