/*
 * Adds the comment text to the fields inherited from the like notice.
 */
package com.pelbelia.main.bean;

/**
 * 评论了我的视频：评论内容 content，addtime 为秒数；其余字段同点赞
 */
public class ImMsgCommentBean extends ImMsgZanBean {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
