/*
 * Mutable holder for the title, description, image URL and web URL of a share. MobShareUtil builds
 * its text from the title, description and web URL.
 */
package com.pelbelia.common.mob;

/**
 * 分享内容
 */
public class ShareData {

    private String mTitle;
    private String mDes;
    private String mImgUrl;
    private String mWebUrl;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDes() {
        return mDes;
    }

    public void setDes(String des) {
        mDes = des;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setWebUrl(String webUrl) {
        mWebUrl = webUrl;
    }
}
