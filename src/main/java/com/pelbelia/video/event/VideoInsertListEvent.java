/*
 * Immutable message saying that insertCount videos were added to the list under key, starting at
 * startPosition. For example, a start of 10 and a count of 5 covers positions 10 to 14.
 */
package com.pelbelia.video.event;

/**
 * 播放页给共用列表追加了视频
 */
public class VideoInsertListEvent {

    private final String mKey;
    private final int mStartPosition;
    private final int mInsertCount;

    public VideoInsertListEvent(String key, int startPosition, int insertCount) {
        mKey = key;
        mStartPosition = startPosition;
        mInsertCount = insertCount;
    }

    public String getKey() {
        return mKey;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public int getInsertCount() {
        return mInsertCount;
    }
}
