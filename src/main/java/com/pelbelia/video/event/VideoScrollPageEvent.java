/*
 * Immutable message carrying a list key and the page number the play screen has loaded for that
 * key.
 */
package com.pelbelia.video.event;

/**
 * 播放页加载到了第几页
 */
public class VideoScrollPageEvent {

    private final String mKey;
    private final int mPage;

    public VideoScrollPageEvent(String key, int page) {
        mKey = key;
        mPage = page;
    }

    public String getKey() {
        return mKey;
    }

    public int getPage() {
        return mPage;
    }
}
