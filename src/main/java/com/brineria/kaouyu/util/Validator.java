/*
 * Checks mobile numbers and e-mail addresses against anchored regexes; null input returns false.
 */
package com.brineria.kaouyu.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class Validator {
    /** 手机号：1 开头，第二位 3-9，共 11 位 */
    public static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";
    public static final String REGEX_EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    public static boolean isMobile(String mobile) {
        return mobile != null && Pattern.matches(REGEX_MOBILE, mobile);
    }

    public static boolean isEmail(String email) {
        return email != null && Pattern.matches(REGEX_EMAIL, email);
    }
}
