/*
 * Holds one short drama from the watch history or the favourites list, with its cover, link,
 * episode progress and update time. Only id, title, thumb and currentEpisode have getters. url,
 * totalEpisode, type and updateTime have setters only.
 */
package com.pelbelia.video.bean;

/**
 * 观看历史（type 1）或收藏（type 2）的一部短剧
 */
public class DramaFavoriteBean {

    private String id;
    private String title;
    private String thumb;
    private String url;
    /**
     * Counted from 1, so a value of 1 means the first episode.
     */
    private int currentEpisode;
    private int totalEpisode;
    private int type;
    private long updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 看到第几集，从 1 开始
     */
    public int getCurrentEpisode() {
        return currentEpisode;
    }

    public void setCurrentEpisode(int currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    public void setTotalEpisode(int totalEpisode) {
        this.totalEpisode = totalEpisode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
