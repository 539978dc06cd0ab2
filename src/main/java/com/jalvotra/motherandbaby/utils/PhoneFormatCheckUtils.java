package com.jalvotra.motherandbaby.utils;

/**
 * 手机号码格式检查: mainland mobile numbers, 11 digits starting with 13 to 19.
 */
public class PhoneFormatCheckUtils {
    public static boolean isPhoneLegal(String str) {
        return isChinaPhoneLegal(str);
    }

    public static boolean isChinaPhoneLegal(String str) {
        return str != null && str.matches("1[3-9]\\d{9}");
    }
}
