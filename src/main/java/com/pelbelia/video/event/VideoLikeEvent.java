/*
 * Holds a like change: the video id, the like state as an int and the like count as a String, all
 * fixed at construction.
 */
package com.pelbelia.video.event;

/**
 * 视频点赞状态变化
 */
public class VideoLikeEvent {

    private final String mVideoId;
    private final int mIsLike;
    private final String mLikeNum;

    public VideoLikeEvent(String videoId, int isLike, String likeNum) {
        mVideoId = videoId;
        mIsLike = isLike;
        mLikeNum = likeNum;
    }

}
