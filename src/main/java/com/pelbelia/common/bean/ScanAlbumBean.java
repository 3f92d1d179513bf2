/*
 * Plain holder pairing a media Uri with its MIME type string; neither value is checked or
 * required.
 */
package com.pelbelia.common.bean;

import android.net.Uri;

public class ScanAlbumBean {

    public ScanAlbumBean() {
    }

    public ScanAlbumBean(Uri uri, String mime) {
        mUri = uri;
        mMime = mime;
    }

    private Uri mUri;
    private String mMime;

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public String getMime() {
        return mMime;
    }

    public void setMime(String mime) {
        mMime = mime;
    }
}
