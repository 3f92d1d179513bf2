package com.pelbelia.main.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 评论了我的视频，addtime 为秒数
 */
public class ImMsgCommentBean {

    private String uid;
    private String avatar;
    private String userNiceName;
    private String videoThumb;
    private String addTime;
    private String videoId;
    private String videoUid;
    private String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
