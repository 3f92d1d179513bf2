/*
 * Extends the like notice with the mentioned video's title, read from the JSON key video_title.
 * All other fields come from the parent.
 */
package com.pelbelia.main.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @我：type 0 在视频里@，其他为在评论里@，addtime 为秒数；其余字段同点赞
 */
public class ImMsgAtBean extends ImMsgZanBean {

    private String videoTitle;

    @JSONField(name = "video_title")
    public String getVideoTitle() {
        return videoTitle;
    }

    @JSONField(name = "video_title")
    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }
}
