package com.norritec.shared.common;

import java.util.Locale;

public final class StringUtilities {

    private StringUtilities() {
        // utility class
    }

    public static boolean isEmptyOrNull(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isBlankOrNull(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean notEmptyOrBlank(String value) {
        return !isBlankOrNull(value);
    }

    /**
     * "name" gives "Name"; null and "" are returned as they are.
     */
    public static String capitalizeFirst(String value) {
        if (isEmptyOrNull(value)) {
            return value;
        }
        return value.substring(0, 1).toUpperCase(Locale.ENGLISH) + value.substring(1);
    }

    /**
     * Removes leading blanks.
     */
    public static String leftTrim(String value) {
        return leftTrim(value, ' ');
    }

    /**
     * Removes the leading characters equal to toTrim, e.g. "007" with '0' gives "7".
     */
    public static String leftTrim(String value, char toTrim) {
        int start = 0;
        while (start < value.length() && value.charAt(start) == toTrim) {
            start++;
        }
        return value.substring(start);
    }

    /**
     * Removes trailing white space, newlines included.
     */
    public static String rightTrim(String value) {
        int end = value.length();
        while (end > 0 && Character.isWhitespace(value.charAt(end - 1))) {
            end--;
        }
        return value.substring(0, end);
    }

    /**
     * "maxRowCount" gives "MAX_ROW_COUNT".
     */
    public static String camelCaseToUppercaseConstant(String value) {
        StringBuilder constant = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(value.charAt(i - 1))) {
                constant.append('_');
            }
            constant.append(Character.toUpperCase(c));
        }
        return constant.toString();
    }

    /**
     * "max-row count" gives "max_row_count"; letters and digits are kept.
     */
    public static String replaceNonAlphaCharsWithUnderscores(String value) {
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            result.append(Character.isLetterOrDigit(c) ? c : '_');
        }
        return result.toString();
    }

    /**
     * Pads with trailing blanks up to length; a longer value is returned unchanged.
     */
    public static String padRight(String value, int length) {
        StringBuilder result = new StringBuilder(value);
        while (result.length() < length) {
            result.append(' ');
        }
        return result.toString();
    }
}
