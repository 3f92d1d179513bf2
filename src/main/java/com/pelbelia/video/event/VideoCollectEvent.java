/*
 * Immutable EventBus message posted after a collect toggle, carrying the video id, the new collect
 * state as an int and the server's collect count as a String.
 */
package com.pelbelia.video.event;

/**
 * 视频收藏状态变化
 */
public class VideoCollectEvent {

    private final String mVideoId;
    private final int mIsCollect;
    private final String mCollectNum;

    public VideoCollectEvent(String videoId, int isCollect, String collectNum) {
        mVideoId = videoId;
        mIsCollect = isCollect;
        mCollectNum = collectNum;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public int getIsCollect() {
        return mIsCollect;
    }

    public String getCollectNum() {
        return mCollectNum;
    }
}
