package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 短视频
 */
public class VideoBean {

    private String id;
    private String href;
    private String rawHref;
    private int dataType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
}
