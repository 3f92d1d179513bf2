package com.pelbelia.main.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @我：type 0 在视频里@，其他为在评论里@，addtime 为秒数
 */
public class ImMsgAtBean {

    private String uid;
    private String avatar;
    private String userNiceName;
    private String videoThumb;
    private String addTime;
    private String videoId;
    private String videoUid;
    private int type;
    private String videoTitle;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    @JSONField(name = "video_thumb")
    public String getVideoThumb() {
        return videoThumb;
    }

    @JSONField(name = "video_thumb")
    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    @JSONField(name = "addtime")
    public String getAddTime() {
        return addTime;
    }

    @JSONField(name = "addtime")
    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    @JSONField(name = "videoid")
    public String getVideoId() {
        return videoId;
    }

    @JSONField(name = "videoid")
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @JSONField(name = "video_uid")
    public String getVideoUid() {
        return videoUid;
    }

    @JSONField(name = "video_uid")
    public void setVideoUid(String videoUid) {
        this.videoUid = videoUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @JSONField(name = "video_title")
    public String getVideoTitle() {
        return videoTitle;
    }

    @JSONField(name = "video_title")
    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }
}
