/*
 * User profile read and written by fastjson, and stored by CommonAppConfig as JSON text; JSONField
 * maps user_nicename and avatar_thumb onto camel-case properties, while id and avatar keep their
 * own names.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户信息
 */
public class UserBean {

    private String id;
    private String userNiceName;
    private String avatar;
    /**
     * Separate from avatar and filled from the avatar_thumb key.
     */
    private String avatarThumb;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JSONField(name = "user_nicename")
    public String getUserNiceName() {
        return userNiceName;
    }

    @JSONField(name = "user_nicename")
    public void setUserNiceName(String userNiceName) {
        this.userNiceName = userNiceName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @JSONField(name = "avatar_thumb")
    public String getAvatarThumb() {
        return avatarThumb;
    }

    @JSONField(name = "avatar_thumb")
    public void setAvatarThumb(String avatarThumb) {
        this.avatarThumb = avatarThumb;
    }
}
