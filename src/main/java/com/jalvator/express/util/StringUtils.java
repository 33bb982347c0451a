/*
 * Tests whether a character sequence is null or has no characters.
 */
package com.jalvator.express.util;

public class StringUtils {

    public static boolean isEmpty(final CharSequence cs) {
        // Whitespace counts as content, so " " gives false.
        return cs == null || cs.length() == 0;
    }
}
