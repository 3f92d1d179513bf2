/*
 * Formats counts in units of ten thousand and builds file names from the current time.
 */
package com.pelbelia.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    /**
     * 数字超过一万时显示为 x.xw
     */
    public static String toWan(int num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        // For example, 12345 becomes 1.2345 and prints as 1.2w, while 9999 returns earlier as
        // 9999.
        return String.format(Locale.CHINA, "%.1fw", num / 10000f);
    }

    /**
     * 以当前时间生成文件名
     */
    public static String generateFileName() {
        // Precision is one millisecond, so two calls in the same millisecond give the same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
    }
}
