/*
 * Immutable message naming a removed video by its id, plus the videoKey string given with it.
 */
package com.pelbelia.video.event;

/**
 * 视频从列表中删除
 */
public class VideoDeleteEvent {

    private final String mVideoId;
    private final String mVideoKey;

    public VideoDeleteEvent(String videoId, String videoKey) {
        mVideoId = videoId;
        mVideoKey = videoKey;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public String getVideoKey() {
        return mVideoKey;
    }
}
