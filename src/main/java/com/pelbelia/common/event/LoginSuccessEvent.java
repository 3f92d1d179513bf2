/*
 * Holds a uid and an isReg flag, both final and set only by the constructor.
 */
package com.pelbelia.common.event;

public class LoginSuccessEvent {

    private final String mUid;
    private final boolean mIsReg;

    public LoginSuccessEvent(String uid, boolean isReg) {
        mUid = uid;
        mIsReg = isReg;
    }
}
