/*
 * Holds one episode of a short drama as parsed by fastjson. The @JSONField names on each getter
 * and setter pair map snake_case keys such as playlet_id, is_collect, is_lock and like_n onto
 * camelCase fields. Fields without the annotation bind under their plain property names.
 */
package com.pelbelia.video.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 短剧的一集
 */
public class DramaEpisodeBean {

    private String id;
    private String playletId;
    private String title;
    private String url;
    private String thumb;
    /**
     * Bound through getIsCollect and setIsCollect, so the JSON key is is_collect. The accessor
     * pair decides the mapping, not the field name.
     */
    private boolean isCollect;
    /**
     * Read through isLock and setLock, both annotated is_lock, so a JSON is_lock value lands here.
     */
    private boolean lock;
    /**
     * The four counters arrive under like_n, sms_n, collect_n and share_n. Each getter and its
     * setter carry the same name, so reading and writing use one key.
     */
    private int likeN;
    private int smsN;
    private int collectN;
    private int shareN;
    /**
     * Has no annotation, so it binds to the key matching the accessor name getIslike, which is
     * islike.
     */
    private int islike;
    private int sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JSONField(name = "playlet_id")
    public String getPlayletId() {
        return playletId;
    }

    @JSONField(name = "playlet_id")
    public void setPlayletId(String playletId) {
        this.playletId = playletId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @JSONField(name = "is_collect")
    public boolean getIsCollect() {
        return isCollect;
    }

    @JSONField(name = "is_collect")
    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    @JSONField(name = "is_lock")
    public boolean isLock() {
        return lock;
    }

    @JSONField(name = "is_lock")
    public void setLock(boolean lock) {
        this.lock = lock;
    }

    @JSONField(name = "like_n")
    public int getLikeN() {
        return likeN;
    }

    @JSONField(name = "like_n")
    public void setLikeN(int likeN) {
        this.likeN = likeN;
    }

    @JSONField(name = "sms_n")
    public int getSmsN() {
        return smsN;
    }

    @JSONField(name = "sms_n")
    public void setSmsN(int smsN) {
        this.smsN = smsN;
    }

    @JSONField(name = "collect_n")
    public int getCollectN() {
        return collectN;
    }

    @JSONField(name = "collect_n")
    public void setCollectN(int collectN) {
        this.collectN = collectN;
    }

    @JSONField(name = "share_n")
    public int getShareN() {
        return shareN;
    }

    @JSONField(name = "share_n")
    public void setShareN(int shareN) {
        this.shareN = shareN;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
