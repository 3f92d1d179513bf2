/*
 * Clears a conversation's unread count, which is kept in SharedPreferences under a key built from
 * the conversation id.
 */
package com.pelbelia.im.utils;

import com.pelbelia.common.utils.SpUtil;

/**
 * 会话未读数：腾讯 IM SDK 无法获得，未读数记在本地
 */
public class ImMessageUtil {

    private static ImMessageUtil sInstance;

    public static ImMessageUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ImMessageUtil();
        }
        return sInstance;
    }

    /**
     * 会话未读数清零
     */
    public void markConversationAsRead(String conversationId) {
        // For example, id abc is stored under imUnread_abc, and a null id gives imUnread_null.
        SpUtil.getInstance().setIntValue("imUnread_" + conversationId, 0);
    }
}
