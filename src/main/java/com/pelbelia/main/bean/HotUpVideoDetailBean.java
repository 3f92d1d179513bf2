package com.pelbelia.main.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 上热门订单-短视频：花费、下单时间，status 0 未完成 1 已完成
 */
public class HotUpVideoDetailBean {

    private String id;
    private String title;
    private String thumb;
    private String coin;
    private String addTime;
    private int status;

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

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    @JSONField(name = "add_time")
    public String getAddTime() {
        return addTime;
    }

    @JSONField(name = "add_time")
    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
