/*
 * Carries a short drama, or one of its episodes, between Android components as a Parcelable.
 * writeToParcel writes the twelve fields in a fixed order, and the protected Parcel constructor
 * reads them back in that same order. CREATOR exposes that constructor so Android can rebuild
 * single objects and arrays, for example when DramaShareDialogFragment reads its videoBean
 * argument.
 */
package com.pelbelia.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 短剧：剧场里的一部短剧（id 为短剧 id），或播放页的一集（videoId 为剧集 id）
 */
public class DramaVideoBean implements Parcelable {

    private String id;
    private String videoId;
    private String title;
    private String url;
    private String thumb;
    private boolean collect;
    private int likeCount;
    private int commentCount;
    private int collectCount;
    private int shareCount;
    private int islike;
    private int sort;

    public DramaVideoBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one method but not the other shifts every later read and yields a
     * garbled object.
     */
    protected DramaVideoBean(Parcel in) {
        id = in.readString();
        videoId = in.readString();
        title = in.readString();
        url = in.readString();
        thumb = in.readString();
        // The boolean travels as one byte: any non-zero byte reads back as true, which matches the
        // 1 or 0 written in writeToParcel.
        collect = in.readByte() != 0;
        likeCount = in.readInt();
        commentCount = in.readInt();
        collectCount = in.readInt();
        shareCount = in.readInt();
        islike = in.readInt();
        sort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(videoId);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(thumb);
        // Written as the byte 1 for true and 0 for false, which pairs with readByte() != 0 in the
        // Parcel constructor.
        dest.writeByte((byte) (collect ? 1 : 0));
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeInt(collectCount);
        dest.writeInt(shareCount);
        dest.writeInt(islike);
        dest.writeInt(sort);
    }

    @Override
    public int describeContents() {
        // Returns zero because the parcel holds only strings, a byte and ints, with no file
        // descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static field, and Android looks it up by name. Renaming or removing
     * it breaks getParcelable for this type.
     */
    public static final Creator<DramaVideoBean> CREATOR = new Creator<DramaVideoBean>() {
        @Override
        public DramaVideoBean createFromParcel(Parcel in) {
            return new DramaVideoBean(in);
        }

        @Override
        public DramaVideoBean[] newArray(int size) {
            return new DramaVideoBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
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

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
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
