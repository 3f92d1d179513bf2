/*
 * Holds one theatre category: its id, its name and the list of short dramas shown under it, filled
 * through the setters and read back through the getters.
 */
package com.pelbelia.video.bean;

import java.util.List;

/**
 * 剧场分类和分类下的短剧
 */
public class DramaCategoryBean {

    private String id;
    private String name;
    private List<DramaVideoBean> videoList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DramaVideoBean> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<DramaVideoBean> videoList) {
        this.videoList = videoList;
    }
}
