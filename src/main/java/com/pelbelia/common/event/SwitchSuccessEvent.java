/*
 * Carries a uid and an isReg flag, both final and fixed at construction.
 */
package com.pelbelia.common.event;

public class SwitchSuccessEvent {

    private final String mUid;
    private final boolean mIsReg;

    public SwitchSuccessEvent(String uid, boolean isReg) {
        mUid = uid;
        mIsReg = isReg;
    }
}
