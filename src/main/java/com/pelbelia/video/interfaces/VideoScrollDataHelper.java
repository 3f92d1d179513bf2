/*
 * Lets the play screen ask a list's owner to load page p into the given callback.
 */
package com.pelbelia.video.interfaces;

import com.pelbelia.common.http.HttpCallback;

/**
 * 播放页滑到列表末尾时加载下一页
 */
public interface VideoScrollDataHelper {

    void loadData(int p, HttpCallback callback);
}
