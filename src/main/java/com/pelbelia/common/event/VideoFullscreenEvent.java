/*
 * Immutable event that reports whether a video entered (true) or left (false) fullscreen.
 */
package com.pelbelia.common.event;

/**
 * 视频进入/退出全屏事件
 */
public class VideoFullscreenEvent {
    private final boolean fullscreen;

    public VideoFullscreenEvent(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }
}
