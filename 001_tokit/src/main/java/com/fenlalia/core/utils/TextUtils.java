package com.fenlalia.core.utils;

import android.support.annotation.Nullable;

public class TextUtils {

    /**
     * 判断字符串是否相同
     */
    public static boolean isEquals(String a, String b) {

        // Two nulls compare equal. Exactly one null compares unequal.
        if (a == b) {
            return true;
        } else {
            if (a != null) {
                return a.equals(b);
            } else {
                return b != null ? b.equals(a) : false;
            }
        }
    }


    public static boolean isHexStr(String _str) {
        // "+" requires at least one character, so "" is false. A null argument throws.
        String regex = "^[A-Fa-f0-9]+$";
        if (_str.matches(regex)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns true if the string is null or 0-length.
     *
     * @param str the string to be examined
     * @return true if str is null or zero length
     */
    public static boolean isEmpty(@Nullable CharSequence str) {
        // Whitespace-only strings are not empty.
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }
}
