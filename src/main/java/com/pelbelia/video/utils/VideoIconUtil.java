/*
 * Supplies two-frame icon sequences for the like, unlike, collect and uncollect animations. Each
 * sequence starts with the shared middle frame and ends with the icon left on screen.
 */
package com.pelbelia.video.utils;

import com.pelbelia.video.R;

import java.util.Arrays;
import java.util.List;

/**
 * 点赞、收藏动画的帧，最后一帧是动画结束后的图标
 */
public class VideoIconUtil {

    /**
     * Arrays.asList returns a fixed-size list, so callers cannot add or remove frames.
     */
    public static List<Integer> getVideoLikeAnim() {
        return Arrays.asList(R.mipmap.icon_video_anim_mid, R.mipmap.icon_video_like);
    }

    public static List<Integer> getVideoCancelLikeAnim() {
        return Arrays.asList(R.mipmap.icon_video_anim_mid, R.mipmap.icon_video_unlike);
    }

    public static List<Integer> getVideoCollectAnim() {
        return Arrays.asList(R.mipmap.icon_video_anim_mid, R.mipmap.icon_video_collect);
    }

    public static List<Integer> getVideoCancelCollectAnim() {
        return Arrays.asList(R.mipmap.icon_video_anim_mid, R.mipmap.icon_video_uncollect);
    }
}
