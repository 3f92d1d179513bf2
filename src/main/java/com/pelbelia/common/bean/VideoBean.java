/*
 * Feed item for short videos, picture posts or live videos, read by fastjson with JSONField
 * mapping the snake_case keys raw_href, data_type, picture_list, music_url, music, ad_url,
 * userad_url and userinfo onto camel-case properties. Which fields carry data depends on dataType:
 * picture posts fill description, pictureList and musicUrl, and type 4 carries its stream in
 * rawHref.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 短视频、图文或直播视频
 */
public class VideoBean {

    /**
     * 背景音乐
     */
    public static class MusicInfo {

        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    private String id;
    private String uid;
    private String title;
    private String thumb;
    private String href;
    /**
     * Kept apart from href, so a live item can hold both addresses.
     */
    private String rawHref;
    /**
     * A plain int with no named constants; it stays 0 when the key is absent.
     */
    private int dataType;
    private String city;
    private String description;
    /**
     * Stays null when the key is absent, so callers cannot count on an empty list.
     */
    private List<String> pictureList;
    private String musicUrl;
    private MusicInfo musicInfo;
    private String adUrl;
    private String useradUrl;
    /**
     * Nested profile read from userinfo, with the same key mapping as LiveBean.
     */
    private UserBean userBean;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 标题
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 封面
     */
    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * 视频地址
     */
    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    /**
     * 直播视频（类型 4）的直播流地址
     */
    @JSONField(name = "raw_href")
    public String getRawHref() {
        return rawHref;
    }

    @JSONField(name = "raw_href")
    public void setRawHref(String rawHref) {
        this.rawHref = rawHref;
    }

    /**
     * 类型，4 为直播
     */
    @JSONField(name = "data_type")
    public int getDataType() {
        return dataType;
    }

    @JSONField(name = "data_type")
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * 城市
     */
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * 图文描述
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 图文的图片
     */
    @JSONField(name = "picture_list")
    public List<String> getPictureList() {
        return pictureList;
    }

    @JSONField(name = "picture_list")
    public void setPictureList(List<String> pictureList) {
        this.pictureList = pictureList;
    }

    /**
     * 图文的背景音乐
     */
    @JSONField(name = "music_url")
    public String getMusicUrl() {
        return musicUrl;
    }

    @JSONField(name = "music_url")
    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    /**
     * Getter and setter both carry the annotation so serializing writes the same "music" key that
     * parsing reads; every other mapped pair here follows the same rule.
     */
    @JSONField(name = "music")
    public MusicInfo getMusicInfo() {
        return musicInfo;
    }

    @JSONField(name = "music")
    public void setMusicInfo(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    /**
     * 广告落地页
     */
    @JSONField(name = "ad_url")
    public String getAdUrl() {
        return adUrl;
    }

    @JSONField(name = "ad_url")
    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    /**
     * 用户广告落地页
     */
    @JSONField(name = "userad_url")
    public String getUseradUrl() {
        return useradUrl;
    }

    @JSONField(name = "userad_url")
    public void setUseradUrl(String useradUrl) {
        this.useradUrl = useradUrl;
    }

    /**
     * 作者
     */
    @JSONField(name = "userinfo")
    public UserBean getUserBean() {
        return userBean;
    }

    @JSONField(name = "userinfo")
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }
}
