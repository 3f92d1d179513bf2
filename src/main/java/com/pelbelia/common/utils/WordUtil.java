/*
 * Looks up string resources by id through the application context.
 */
package com.pelbelia.common.utils;

import com.pelbelia.common.CommonAppContext;

/**
 * 取字符串资源
 */
public class WordUtil {

    public static String getString(int res) {
        return CommonAppContext.getInstance().getString(res);
    }
}
