/*
 * Stateless string helpers for range messages, trimming trailing characters and html wrapping.
 */
package com.minobex.sp.ssh;

public final class MessageUtils {

    public static final String rangeMessage(String field, String min, String max) {
        return field + " must be greater than or equal to " + min + " and less than or equal to " + max;
    }

    public static String chopSuffix(String s, int len) {
        // Null input or length at most len gives an empty string; for example ("abc", 1) yields
        // "ab".
        return s == null || s.length() <= len ? "" : s.substring(0, s.length() - len);
    }

    public static String toHtml(String s) {
        return "<html>" + s + "</html>";
    }

}
