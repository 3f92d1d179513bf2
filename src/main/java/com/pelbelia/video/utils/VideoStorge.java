/*
 * Process-wide registry that lets a list screen hand its video list and its page loader to the
 * play screen under one string key. put and putDataHelper store, get and getDataHelper read, and
 * remove drops both entries for a key.
 */
package com.pelbelia.video.utils;

import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.video.interfaces.VideoScrollDataHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表页和播放页共用的视频列表和分页加载，按 key 存取
 */
public class VideoStorge {

    private static VideoStorge sInstance;
    private final Map<String, List<VideoBean>> mMap = new HashMap<>();
    private final Map<String, VideoScrollDataHelper> mHelperMap = new HashMap<>();

    public static VideoStorge getInstance() {
        if (sInstance == null) {
            sInstance = new VideoStorge();
        }
        return sInstance;
    }

    public void put(String key, List<VideoBean> list) {
        // Stores the list reference itself, so later changes made through it by either screen are
        // seen by both.
        mMap.put(key, list);
    }

    public List<VideoBean> get(String key) {
        return mMap.get(key);
    }

    public void putDataHelper(String key, VideoScrollDataHelper helper) {
        mHelperMap.put(key, helper);
    }

    public VideoScrollDataHelper getDataHelper(String key) {
        return mHelperMap.get(key);
    }

    public void remove(String key) {
        // Clears both maps together, so the loader for a key is not left behind once its list is
        // gone.
        mMap.remove(key);
        mHelperMap.remove(key);
    }
}
