/*
 * Live-room data read by fastjson, with JSONField mapping user_nicename, userinfo and is_lock onto
 * camel-case properties. It is parcelled by writing the whole object as one JSON string and
 * parsing it back the same way, so what crosses an Intent is whatever fastjson serializes through
 * the getters and setters, including the nested UserBean.
 */
package com.pelbelia.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 直播间
 */
public class LiveBean implements Parcelable {

    private String uid;
    private String stream;
    private String pull;
    private String title;
    private String thumb;
    private String avatar;
    private String userNiceName;
    /**
     * Nested profile, filled from the userinfo object.
     */
    private UserBean userBean;
    private int isLock;

    public LiveBean() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    /**
     * 播放地址
     */
    public String getPull() {
        return pull;
    }

    public void setPull(String pull) {
        this.pull = pull;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @JSONField(name = "user_nicename")
    public String getUserNiceName() {
        return userNiceName;
    }

    @JSONField(name = "user_nicename")
    public void setUserNiceName(String userNiceName) {
        this.userNiceName = userNiceName;
    }

    @JSONField(name = "userinfo")
    public UserBean getUserBean() {
        return userBean;
    }

    @JSONField(name = "userinfo")
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    /**
     * 2 为直播间已加锁
     */
    @JSONField(name = "is_lock")
    public int getIsLock() {
        return isLock;
    }

    @JSONField(name = "is_lock")
    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    @Override
    public int describeContents() {
        // Returns 0 since the parcel carries only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are ignored; the nested profile travels inside the same JSON text under its mapped
        // key.
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<LiveBean> CREATOR = new Creator<LiveBean>() {
        @Override
        public LiveBean createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote; the two sides must stay
            // symmetrical, one string each way.
            return JSON.parseObject(in.readString(), LiveBean.class);
        }

        @Override
        public LiveBean[] newArray(int size) {
            return new LiveBean[size];
        }
    };
}
