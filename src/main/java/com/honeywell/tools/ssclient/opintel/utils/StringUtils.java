package com.honeywell.tools.ssclient.opintel.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final int INDEX_NOT_FOUND = -1;

    // Replaces occurrences of searchString in text, at most max times (all if negative), optionally ignoring case.
    public static  String replace(final String text, String searchString, final String replacement,
                                  int max, final boolean ignoreCase) {

        String inText = text;

        // Returns the input unchanged, possibly null, when text or search is empty, replacement is
        // null, or max is 0.
        if (TextUtils.isEmpty(inText) || TextUtils.isEmpty(searchString) || replacement==null || max == 0) {
            return inText;
        }

        String searchText = searchString;
        if (ignoreCase) {
            searchText = searchText.toLowerCase();
        }

        int start = 0;
        int end = ignoreCase ? indexOfIgnoreCase(inText, searchText, start) : indexOf(inText, searchText, start);
        if (end == INDEX_NOT_FOUND) {
            return inText;
        }

        int replLength = searchText.length();
        // This is only a capacity hint, since StringBuilder grows as needed. For 100 chars of
        // text, search "ab", replacement "abcd" and max -1, the increase is 2*16 = 32, giving
        // capacity 132. A bounded max is capped at 64.
        int increase = Math.max(replacement.length() - replLength, 0);
        increase *= max < 0 ? 16 : Math.min(max, 64);

        StringBuilder buf = new StringBuilder(inText.length() + increase);
        while (end != INDEX_NOT_FOUND) {
            buf.append(inText, start, end).append(replacement);
            // Searching resumes after the whole match, so overlapping matches are not replaced.
            // For example, "aaa" with "aa" yields one replacement.
            start = end + replLength;

            // A negative max never reaches zero here, so every match is replaced.
            if (--max == 0) {
                break;
            }
            end = ignoreCase ? indexOfIgnoreCase(inText, searchText, start) : indexOf(inText, searchText, start);
        }
        buf.append(inText, start, inText.length());

        inText = buf.toString();

        return inText;
    }

    /**
     * Returns the text between the first open and the first close that follows it. For example,
     * ("a[b]c[d]", "[", "]") gives "b". Returns null if any argument is null or either delimiter
     * is absent.
     */
    public static String substringBetween(final String str, final String open, final String close) {
        if (str == null || open == null || close == null) {
            return null;
        }
        final int start = str.indexOf(open);
        if (start != INDEX_NOT_FOUND) {
            final int end = str.indexOf(close, start + open.length());
            if (end != INDEX_NOT_FOUND) {
                return str.substring(start + open.length(), end);
            }
        }
        return null;
    }

    public static int indexOfIgnoreCase(final CharSequence str, final CharSequence searchStr, int startPos) {
        if (str == null || searchStr == null) {
            return INDEX_NOT_FOUND;
        }
        if (startPos < 0) {
            startPos = 0;
        }
        // This is one past the last index where a match can start. When searchStr is longer than
        // str it is zero or less, so the search returns not found.
        final int endLimit = str.length() - searchStr.length() + 1;
        if (startPos > endLimit) {
            return INDEX_NOT_FOUND;
        }
        if (searchStr.length() == 0) {
            return startPos;
        }
        for (int i = startPos; i < endLimit; i++) {
            if (regionMatches(str, i, searchStr, searchStr.length())) {
                return i;
            }
        }
        return INDEX_NOT_FOUND;
    }

    /**
     * Case-insensitive regionMatches of string.
     *
     * @param cs the {@code CharSequence} to be processed
     * @param thisStart the index to start on the {@code cs} CharSequence
     * @param substring the {@code CharSequence} to be looked for
     * @param length character length
     * @return {@code true} if the sequence of characters are equals, false otherwise
     */
    static boolean regionMatches(final CharSequence cs, final int thisStart,
                                 final CharSequence substring, final int length)  {

        // For two Strings this delegates to String.regionMatches with ignoreCase set to true.
        if (cs instanceof String && substring instanceof String) {
            return ((String) cs).regionMatches(true, thisStart, (String) substring, 0, length);
        }
        // Step 1. Check whether the characters are same,
        // Step 1.1. Check the length of the characters
        int index1 = thisStart;
        int index2 = 0;
        int tmpLen = length;

        // Extract these first so we detect NPEs the same as the java.lang.String version
        int srcLen = cs.length() - thisStart;
        int otherLen = substring.length();

        // Check for invalid parameters
        if (thisStart < 0 || length < 0 || srcLen < length || otherLen < length) {
            return false;
        }

        // Step 2. Check the characters, take care case insensitive.
        // Compare characters ignoring case
        while (tmpLen-- > 0) {
            char c1 = cs.charAt(index1++);
            char c2 = substring.charAt(index2++);

            if (c1 == c2) {
                continue;
            }

            char u1 = Character.toUpperCase(c1);
            char u2 = Character.toUpperCase(c2);
            // Lower-casing the upper-case forms as well catches characters whose upper-case forms
            // differ but whose lower-case forms agree.
            if (u1 != u2 && Character.toLowerCase(u1) != Character.toLowerCase(u2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whole-word match. subItem is quoted, so regex metacharacters in it are literal. For example,
     * ("scan tool", "tool") is true and ("toolbox", "tool") is false. A null argument throws.
     */
    public static boolean isContain(String source, String subItem){
        String pattern = "\\b"+Pattern.quote(subItem)+"\\b";
        Pattern p=Pattern.compile(pattern);
        Matcher m=p.matcher(source);
        return m.find();
    }

    /**
     * Uses the native indexOf of String, StringBuilder or StringBuffer so no copy is made. Other
     * CharSequence types are converted with toString first.
     */
    static int indexOf(final CharSequence cs, final CharSequence searchChar, final int start) {
        if (cs instanceof String) {
            return ((String) cs).indexOf(searchChar.toString(), start);
        } else if (cs instanceof StringBuilder) {
            return ((StringBuilder) cs).indexOf(searchChar.toString(), start);
        } else if (cs instanceof StringBuffer) {
            return ((StringBuffer) cs).indexOf(searchChar.toString(), start);
        }
        return cs.toString().indexOf(searchChar.toString(), start);
    }
}
