/*
 * Returns chat message text unchanged, as a CharSequence for display.
 */
package com.pelbelia.im.utils;

/**
 * 聊天消息文字
 */
public class ImTextRender {

    public static CharSequence renderChatMessage(String content) {
        return content;
    }
}
