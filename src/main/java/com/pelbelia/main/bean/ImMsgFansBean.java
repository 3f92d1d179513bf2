/*
 * Describes one new follower for the notice list, with the follow time kept as text. The follow
 * flag comes from the JSON key isattention. The follower's profile is parsed from the nested
 * userinfo object into a UserBean.
 */
package com.pelbelia.main.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.pelbelia.common.bean.UserBean;

/**
 * 新粉丝：关注了我的用户，addtime 为秒数
 */
public class ImMsgFansBean {

    private String uid;
    private String addtime;
    private int attention;
    private UserBean userBean;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    /**
     * Maps JSON isattention to the int attention; it is 0 when the key is absent.
     */
    @JSONField(name = "isattention")
    public int getAttention() {
        return attention;
    }

    @JSONField(name = "isattention")
    public void setAttention(int attention) {
        this.attention = attention;
    }

    /**
     * Parsed from the nested userinfo object; it stays null when the reply has no such object.
     */
    @JSONField(name = "userinfo")
    public UserBean getUserBean() {
        return userBean;
    }

    @JSONField(name = "userinfo")
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }
}
