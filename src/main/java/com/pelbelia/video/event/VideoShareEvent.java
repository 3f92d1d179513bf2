/*
 * Immutable message carrying a video id and its new share count as a String.
 * DramaShareDialogFragment posts it after a share is counted.
 */
package com.pelbelia.video.event;

/**
 * 视频分享数变化
 */
public class VideoShareEvent {

    private final String mVideoId;
    private final String mShareNum;

    public VideoShareEvent(String videoId, String shareNum) {
        mVideoId = videoId;
        mShareNum = shareNum;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public String getShareNum() {
        return mShareNum;
    }
}
