/*
 * Immutable message carrying a video id and its new comment count as a String, for screens that
 * display that count.
 */
package com.pelbelia.video.event;

/**
 * 视频评论数变化
 */
public class VideoCommentEvent {

    private final String mVideoId;
    private final String mCommentNum;

    public VideoCommentEvent(String videoId, String commentNum) {
        mVideoId = videoId;
        mCommentNum = commentNum;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public String getCommentNum() {
        return mCommentNum;
    }
}
