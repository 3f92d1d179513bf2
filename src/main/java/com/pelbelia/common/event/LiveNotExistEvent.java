/*
 * Immutable event that carries the user id, stream name and live key of a live stream that was
 * found missing. All three values are fixed when it is built.
 */
package com.pelbelia.common.event;

/**
 * 直播流不存在事件
 */
public class LiveNotExistEvent {

    private final String uid;
    private final String stream;
    private final String liveKey;

    public LiveNotExistEvent(String uid, String stream, String liveKey) {
        this.uid = uid;
        this.stream = stream;
        this.liveKey = liveKey;
    }

    public String getUid() {
        return uid;
    }

    public String getStream() {
        return stream;
    }

    public String getLiveKey() {
        return liveKey;
    }
}
