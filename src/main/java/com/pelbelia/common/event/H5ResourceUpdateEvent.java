/*
 * Immutable event carrying the outcome of an H5 offline package update as a success flag and a
 * version string.
 */
package com.pelbelia.common.event;

/**
 * H5 离线包更新完成
 */
public class H5ResourceUpdateEvent {

    private final boolean mSuccess;
    private final String mVersion;

    public H5ResourceUpdateEvent(boolean success, String version) {
        mSuccess = success;
        mVersion = version;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getVersion() {
        return mVersion;
    }
}
